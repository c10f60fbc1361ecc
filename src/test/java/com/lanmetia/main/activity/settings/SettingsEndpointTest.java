package com.lanmetia.main.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.intro.IntroActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.AccessToken;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.session.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Developer mode: the API endpoint cell stores the typed endpoint and then logs out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsEndpointTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void endpointDialogChangesTheEndpointAndLogsOut() throws Exception {
        String base = BackendServer.start();
        AppSettings.setApiEndpoint(base);
        RequestFuture<AccessToken> login = RequestFuture.newFuture();
        new RequestFactory().requestStringPair("ann@example.com", "annpass1", login, login);
        Account account = new Account("ann@example.com", "com.lanmetia.main");
        AccountManager accounts = AccountManager.get(NarrativeApplication.getInstance());
        accounts.addAccountExplicitly(account, "", null);
        accounts.setAuthToken(account, "com.lanmetia.main", await(login).getAccessToken());
        AppSettings.setDeveloperMode(true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(NarrativeApplication.getInstance())).setup().get();

        find(activity, "API Endpoint").performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("api_endpoint_dialog");
        String other = base.replace("127.0.0.1", "localhost");
        ((TextView) dialog.getDialog().findViewById(R.id.endpoint)).setText(other);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(other, AppSettings.getApiEndpoint());

        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(10);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountUtils.hasAccount());
        assertTrue(activity.isFinishing());
    }

    private static View find(SettingsActivity activity, String title) {
        ViewGroup cells = (ViewGroup) activity.findViewById(R.id.settings_container);
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView text = (TextView) cells.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                return cells.getChildAt(i);
            }
        }
        assertNotNull(title, null);
        return null;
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
