package com.lanmetia.main.ui;

import static com.lanmetia.main.SignIn.await;
import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.intro.IntroActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.Device;
import com.lanmetia.main.authenticator.UserPurgeService;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutFragmentTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void unregistersTheDeviceRemovesTheAccountAndOpensTheIntro() throws Exception {
        String token = SignIn.asAnn();
        RequestFuture<Device> claim = RequestFuture.newFuture();
        new RequestFactory().claimDevice("gcm-token", claim, claim);
        String device = await(claim).uuid;
        PreferenceStore.setServerDeviceUuid(device);
        PreferenceStore.setNotificationNewLikeChecked(false);
        PreferenceStore.setNotificationNewCommentChecked(false);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LogoutFragment.newInstance().show(activity.getSupportFragmentManager());
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            idle();
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        assertFalse(AccountUtils.hasAccount());
        // The system then tells of the change, and the user's data is purged.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        idle();
        Intent purge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UserPurgeService.class.getName(), purge.getComponent().getClassName());
        Robolectric.buildIntentService(UserPurgeService.class, purge).create().handleIntent();
        // The next user starts with every notification toggle back on and no profile.
        assertTrue(PreferenceStore.isNotificationNewLikeChecked());
        assertTrue(PreferenceStore.isNotificationNewCommentChecked());
        assertEquals("", PreferenceStore.getUuid());
        // The same push token claimed again gets a new device: the old one was deleted.
        addAccount(token);
        RequestFuture<Device> again = RequestFuture.newFuture();
        new RequestFactory().claimDevice("gcm-token", again, again);
        assertNotEquals(device, await(again).uuid);
    }

    private static void addAccount(String token) {
        Account account = new Account("ann@example.com", "com.lanmetia.main");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        accounts.addAccountExplicitly(account, "", null);
        accounts.setAuthToken(account, "com.lanmetia.main", token);
    }
}
