/*
 * The @Before signs in and builds MainActivity; each test then presses one terms button through
 * press(), which first polls for the "tos_dialog" fragment. Accepting is checked on the server:
 * the user is re-read until tosVersionAccepted reaches 2, then compared with the app's tos_version
 * resource. Declining is checked by waiting for the intro activity and for the account to be gone.
 */
package com.lanmetia.main.activity.main;

import static com.lanmetia.main.SignIn.await;
import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.intro.IntroActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.session.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Terms on the launcher: the seed users accepted an older version, so MainActivity asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTermsTest {

    /**
     * Built afresh in showTerms for every test, since JUnit creates a new test instance for each
     * test method.
     */
    private MainActivity activity;

    @Before
    public void showTerms() throws Exception {
        SignIn.asAnn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void acceptSendsTheVersionToTheServer() throws Exception {
        press(AlertDialog.BUTTON_POSITIVE);

        User me = null;
        // Each round sends a new "me" request and blocks on it through await, for up to 100
        // rounds. The loop stops once the accepted version is at least 2, while the assertion
        // compares against the resource value.
        for (int i = 0; i < 100 && (me == null || me.getTosVersionAccepted() < 2); i++) {
            RequestFuture<User> future = RequestFuture.newFuture();
            new RequestFactory().getUser("me", future, future);
            me = await(future);
        }
        assertEquals(activity.getResources().getInteger(com.lanmetia.main.R.integer.tos_version), me.getTosVersionAccepted());
    }

    @Test
    public void declineLogsOut() throws Exception {
        press(AlertDialog.BUTTON_NEGATIVE);

        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            idle();
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
            // Other activities may be started first. getNextStartedActivity consumes each intent
            // as it is read, so anything that is not IntroActivity is dropped and polling goes on.
            if (next != null && !IntroActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = null;
            }
        }
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountUtils.hasAccount());
    }

    private void press(int button) throws InterruptedException {
        DialogFragment terms = null;
        // Waits up to 1000 rounds for the fragment. If it never appears, terms stays null and the
        // click below throws.
        for (int i = 0; i < 1000 && terms == null; i++) {
            idle();
            Thread.sleep(10);
            terms = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tos_dialog");
        }
        // One more idle so pending dialog setup has run before getDialog and getButton are used.
        idle();
        ((AlertDialog) terms.getDialog()).getButton(button).performClick();
        // Lets the click's work posted to the main looper run before the caller starts polling.
        idle();
    }
}
