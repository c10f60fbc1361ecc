/*
 * Opens ClipWiFiActivity against the simulated clip with no account and waits for the clip's
 * scanned network to be listed. It then adds a network through the dialog, which must refuse an
 * empty name and pass a filled one to the clip Base64-encoded. idle() advances the looper 20 ms
 * and sleeps 10 ms so work on other threads keeps pace.
 */
package com.lanmetia.main.activity.clip_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.preferences.PreferenceStore;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import clip.Clip;

/**
 * From My Clip the user opens the clip's Wi-Fi list, sees the network the clip scanned and adds
 * another one by name; an empty name is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipWiFiActivityTest {

    @Test
    public void listsScannedNetworksAndAddsOneByName() throws Exception {
        // the screens animate without end: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        Clip clip = Clip.install();
        PreferenceStore.setUsingAccount(false);
        // The clip address stays stored here, unlike in activation, because this screen talks to a
        // clip already set.
        PreferenceStore.setClipMac(Clip.ADDRESS);
        Clip.hostBleService();

        // createIntent builds the launch intent, and setup() brings the activity to its resumed
        // state.
        ClipWiFiActivity activity = Robolectric.buildActivity(ClipWiFiActivity.class,
                ClipWiFiActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
        LinearLayout scanned = (LinearLayout) activity.findViewById(R.id.scanned_wifis_list);
        // the app gives the clip's scan ten seconds before it asks for the results
        for (int i = 0; i < 4000 && scanned.getChildCount() == 0; i++) {
            idle();
        }
        // The first row must show "Home", the network the clip reports.
        assertEquals("Home", ((TextView) scanned.getChildAt(0).findViewById(R.id.wifi_name)).getText().toString());

        activity.findViewById(R.id.add_other_item).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the password field counts up to the longest WPA passphrase
        assertTrue(((TextInputLayout) dialog.findViewById(R.id.inputlayout)).isCounterEnabled());
        // With the name still empty, the positive button must leave the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.ssid_field)).setText("Cabin");
        // With "Cabin" entered, the same button must send the name on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // names go to the clip in Base64
        String cabin = Base64.encodeToString("Cabin".getBytes("UTF-8"), Base64.NO_WRAP);
        // Waits up to 2000 rounds for the clip to hold the encoded name.
        for (int i = 0; i < 2000 && !cabin.equals(clip.getProperty("wifiNetwork")); i++) {
            idle();
        }
        assertEquals(cabin, clip.getProperty("wifiNetwork"));
    }

    private static void idle() throws InterruptedException {
        // Advances the looper's clock, then gives other threads 10 ms of real time.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
    }
}
