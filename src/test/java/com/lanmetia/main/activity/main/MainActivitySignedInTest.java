package com.lanmetia.main.activity.main;

import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;

import com.lanmetia.main.SignIn;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySignedInTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void staysOnTheTabsStoresTheProfileAndAsksForNewerTerms() throws Exception {
        SignIn.asAnn();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment terms = null;
        for (int i = 0; i < 1000 && terms == null; i++) {
            idle();
            Thread.sleep(10);
            terms = activity.getSupportFragmentManager().findFragmentByTag("tos_dialog");
        }

        assertFalse(activity.isFinishing());
        // The seed user accepted terms version 1; the app's tos_version is higher.
        assertNotNull(terms);
        assertEquals("Ann Lee", PreferenceStore.getFullName());
    }
}
