/*
 * Drives LoaderActivity under Robolectric with an intent that carries a user id, then waits for
 * one of two outcomes: the activity hands off to ProfileActivity, or it finishes with a toast.
 * Each test signs in through SignIn.asAnn first, and the @After stops the backend so the next test
 * starts from nothing. Waiting is a polling loop of SignIn.idle, a short real sleep and a check,
 * because the user lookup is answered by the backend asynchronously.
 */
package com.lanmetia.main.activity.loader;

import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.profile.ProfileActivity;
import com.lanmetia.main.api.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void loadsTheLinkedUserAndOpensTheProfileInItsPlace() throws Exception {
        SignIn.asAnn();

        Intent link = LoaderActivity.createIntent(NarrativeApplication.getInstance(), "u-bo")
                .putExtra("started_from", "deep link");
        LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class, link).setup().get();
        Intent next = null;
        // Up to 1000 rounds of idle plus a 10 ms sleep, so at least ten seconds of real time. If
        // nothing is started in that budget, next stays null and the first assertion below throws.
        for (int i = 0; i < 1000 && next == null; i++) {
            idle();
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Bo Berg", ((User) next.getSerializableExtra("user")).getFullName());
        assertEquals("deep link", next.getStringExtra("started_from"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownUserShowsTheFailureToastAndFinishes() throws Exception {
        SignIn.asAnn();

        LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class,
                LoaderActivity.createIntent(NarrativeApplication.getInstance(), "u-nobody")).setup().get();
        // Stops as soon as the activity calls finish, or after the same 1000-round budget.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        // null here means the failed load started no other activity at all before finishing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(NarrativeApplication.getInstance().getString(R.string.load_profile_failed), ShadowToast.getTextOfLatestToast());
    }
}
