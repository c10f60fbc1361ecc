/*
 * Checks the subscription banner on MainActivity against the backend's subscription flag for the
 * seed user. One test builds the activity twice through banner(): first in the default inactive
 * state, then after BackendServer.setSubscriptionActive turns the subscription on. Each new
 * activity reads the profile afresh.
 */
package com.lanmetia.main.activity.main;

import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Every user starts unpaid; MainActivity shows the banner until the profile says the subscription is active. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySubscriptionTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void bannerShowsOnlyWhenTheProfileSaysTheSubscriptionIsInactive() throws Exception {
        SignIn.asAnn();
        assertEquals(View.VISIBLE, banner());
        // Only activities built after this call see the new state, which is why banner() builds a
        // new one instead of reusing the first.
        BackendServer.setSubscriptionActive("u-ann", true);
        assertEquals(View.GONE, banner());
    }

    private static int banner() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The terms dialog follows the same profile answer, so its arrival means the banner check ran.
        for (int i = 0; i < 1000 && activity.getSupportFragmentManager().findFragmentByTag("tos_dialog") == null; i++) {
            idle();
            Thread.sleep(10);
        }
        // Read only after the wait, so the value reflects the profile answer and not the state
        // right after setup().
        return activity.findViewById(R.id.subscription_banner).getVisibility();
    }
}
