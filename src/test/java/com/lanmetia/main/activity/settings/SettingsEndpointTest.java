/*
 * Signs in as Ann, turns developer mode on and opens SettingsActivity, then types a changed
 * endpoint into the API Endpoint dialog and confirms. The new value must be stored in AppSettings
 * straight away. The test then polls up to 1000 rounds until the started activity is the intro
 * screen, and checks that the account is removed and settings is finishing.
 */
package com.lanmetia.main.activity.settings;

import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.intro.IntroActivity;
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
        // Runs after every test, so the backend does not outlive it.
        BackendServer.stop();
    }

    @Test
    public void endpointDialogChangesTheEndpointAndLogsOut() throws Exception {
        SignIn.asAnn();
        // The base is read after sign-in, so the edited value is derived from the endpoint the
        // session actually uses.
        String base = AppSettings.getApiEndpoint();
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
        // The endpoint is stored as soon as the positive button is handled, before logout
        // completes.
        assertEquals(other, AppSettings.getApiEndpoint());

        Intent next = null;
        // Up to 1000 rounds of a 10 ms sleep plus idle, about 10 seconds, for logout to start the
        // intro screen.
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
        // assertNotNull on a null value always fails, with the title as its message, so the return
        // below is never reached.
        assertNotNull(title, null);
        return null;
    }
}
