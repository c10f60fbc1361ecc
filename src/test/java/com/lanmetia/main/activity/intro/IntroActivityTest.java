/*
 * Covers IntroActivity's three entry choices. Create account and log in both set the stored mode
 * to using an account and start an activity for a result, with request codes 1 and 2. Skip clears
 * that mode and starts clip activation. Only RESULT_OK from create account closes the intro. In
 * developer mode, a long press on the log-in text opens an endpoint dialog instead of the login
 * screen, and its positive button saves the typed endpoint.
 */
package com.lanmetia.main.activity.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.clip_activation.ActivateClipActivity;
import com.lanmetia.main.activity.create_account.CreateAccountActivity;
import com.lanmetia.main.authenticator.AuthenticatorActivity;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void createAccountChoosesAccountModeAndIntroClosesOnSuccessOnly() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Set after the activity is built, so the click itself, not setup, must flip the mode back
        // on.
        PreferenceStore.setUsingAccount(false);

        activity.findViewById(R.id.create_account_button).performClick();

        assertTrue(PreferenceStore.isUsingAccount());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CreateAccountActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        // receiveResult replays the result into the activity for the same intent. A cancel leaves
        // the intro open, and only the OK that follows finishes it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipLeadsToClipActivationAndLogInToTheLoginScreen() {
        // Declared before the activity is built, so setup sees a device that supports Bluetooth
        // LE.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

        activity.findViewById(R.id.skip_account_button).performClick();
        assertFalse(PreferenceStore.isUsingAccount());
        assertEquals(ActivateClipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The same instance is reused after skip, since that click started an activity without
        // finishing the intro.
        activity.findViewById(R.id.login_text).performClick();
        assertTrue(PreferenceStore.isUsingAccount());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AuthenticatorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("start_main_on_success", false));
        assertEquals(2, started.requestCode);
    }

    @Test
    public void developerLongPressOnLogInChangesTheApiEndpoint() {
        // Enabled before building, so the activity sees developer mode from setup on.
        AppSettings.setDeveloperMode(true);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.login_text).performLongClick());
        ShadowLooper.idleMainLooper();
        // Null shows the long press did not also start the login screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The dialog is found by its fragment tag; the idle above let the fragment transaction
        // commit first.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("api_endpoint_dialog");
        ((TextView) dialog.getDialog().findViewById(R.id.endpoint)).setText("http://127.0.0.1:9/");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive-button handling run before the stored endpoint is read back.
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1:9/", AppSettings.getApiEndpoint());
    }
}
