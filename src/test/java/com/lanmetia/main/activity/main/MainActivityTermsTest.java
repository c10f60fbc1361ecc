package com.lanmetia.main.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.activity.intro.IntroActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.AccessToken;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.preferences.AppSettings;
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

    private MainActivity activity;

    @Before
    public void showTerms() throws Exception {
        AppSettings.setApiEndpoint(BackendServer.start());
        RequestFuture<AccessToken> login = RequestFuture.newFuture();
        new RequestFactory().requestStringPair("ann@example.com", "annpass1", login, login);
        Account account = new Account("ann@example.com", "com.lanmetia.main");
        AccountManager accounts = AccountManager.get(NarrativeApplication.getInstance());
        accounts.addAccountExplicitly(account, "", null);
        accounts.setAuthToken(account, "com.lanmetia.main", await(login).getAccessToken());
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
        for (int i = 0; i < 100 && (me == null || me.getTosVersionAccepted() < 2); i++) {
            RequestFuture<User> future = RequestFuture.newFuture();
            new RequestFactory().requestByName("me", future, future);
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
            if (next != null && !IntroActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = null;
            }
        }
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountUtils.hasAccount());
    }

    private void press(int button) throws InterruptedException {
        DialogFragment terms = null;
        for (int i = 0; i < 1000 && terms == null; i++) {
            idle();
            Thread.sleep(10);
            terms = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tos_dialog");
        }
        idle();
        ((AlertDialog) terms.getDialog()).getButton(button).performClick();
        idle();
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
