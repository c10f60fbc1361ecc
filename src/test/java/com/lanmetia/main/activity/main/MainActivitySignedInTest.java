package com.lanmetia.main.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.AccessToken;
import com.lanmetia.main.preferences.AppSettings;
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
        AppSettings.setApiEndpoint(BackendServer.start());
        RequestFuture<AccessToken> login = RequestFuture.newFuture();
        new RequestFactory().requestStringPair("ann@example.com", "annpass1", login, login);
        for (int i = 0; i < 1000 && !login.isDone(); i++) {
            idle();
            Thread.sleep(10);
        }
        Account account = new Account("ann@example.com", "com.lanmetia.main");
        AccountManager accounts = AccountManager.get(NarrativeApplication.getInstance());
        accounts.addAccountExplicitly(account, "", null);
        accounts.setAuthToken(account, "com.lanmetia.main", login.get().getAccessToken());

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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
