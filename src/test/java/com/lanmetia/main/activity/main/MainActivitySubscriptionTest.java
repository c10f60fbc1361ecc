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

/** The seed's Bo has no active subscription and Ann has one; MainActivity shows the banner only to Bo. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySubscriptionTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void bannerShowsOnlyWhenTheProfileSaysTheSubscriptionIsInactive() throws Exception {
        assertEquals(View.VISIBLE, banner("bo@example.com", "bopass12"));
    }

    @Test
    public void bannerStaysHiddenWithAnActiveSubscription() throws Exception {
        assertEquals(View.GONE, banner("ann@example.com", "annpass1"));
    }

    private static int banner(String email, String password) throws Exception {
        SignIn.as(email, password);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The terms dialog follows the same profile answer, so its arrival means the banner check ran.
        for (int i = 0; i < 1000 && activity.getSupportFragmentManager().findFragmentByTag("tos_dialog") == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return activity.findViewById(R.id.subscription_banner).getVisibility();
    }
}
