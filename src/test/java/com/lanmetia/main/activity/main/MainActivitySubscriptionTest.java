package com.lanmetia.main.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.view.View;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.AccessToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import com.lanmetia.main.preferences.AppSettings;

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
        AppSettings.setApiEndpoint(BackendServer.start());
        RequestFuture<AccessToken> login = RequestFuture.newFuture();
        new RequestFactory().requestStringPair(email, password, login, login);
        Account account = new Account(email, "com.lanmetia.main");
        AccountManager accounts = AccountManager.get(NarrativeApplication.getInstance());
        accounts.addAccountExplicitly(account, "", null);
        accounts.setAuthToken(account, "com.lanmetia.main", await(login).getAccessToken());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The terms dialog follows the same profile answer, so its arrival means the banner check ran.
        for (int i = 0; i < 1000 && activity.getSupportFragmentManager().findFragmentByTag("tos_dialog") == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return activity.findViewById(R.id.subscription_banner).getVisibility();
    }

    private static <T> T await(RequestFuture<T> future) throws Exception {
        for (int i = 0; i < 1000 && !future.isDone(); i++) {
            idle();
            Thread.sleep(10);
        }
        return future.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
