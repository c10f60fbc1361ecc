/*
 * Empties the simulated clip's list of visible networks through reflection and waits for the Wi-Fi
 * screen to offer its retry button. It then fills the list with one network and taps the button.
 * The test passes when the new network is listed, the list is shown and the retry button is hidden
 * again.
 */
package com.lanmetia.main.activity.clip_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.preferences.PreferenceStore;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import clip.Clip;

/**
 * The clip's first Wi-Fi scan finds nothing; the user taps "Scan again" and the networks the clip
 * sees now are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipWiFiRescanTest {

    @Test
    public void scanAgainListsTheNewlyScannedNetworks() throws Exception {
        // the screens animate without end: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        Clip clip = Clip.install();
        // The private field "visible" is reached by reflection, so renaming it in Clip makes
        // getDeclaredField throw.
        Field visible = Clip.class.getDeclaredField("visible");
        visible.setAccessible(true);
        // An empty JSONArray makes the first scan come back with no networks.
        visible.set(clip, new JSONArray());
        PreferenceStore.setUsingAccount(false);
        PreferenceStore.setClipMac(Clip.ADDRESS);
        Clip.hostBleService();

        ClipWiFiActivity activity = Robolectric.buildActivity(ClipWiFiActivity.class,
                ClipWiFiActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Button retry = (Button) activity.findViewById(R.id.retry_button);
        // the app gives the clip's scan ten seconds before it asks for the results
        for (int i = 0; i < 4000 && retry.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals("Scan again", retry.getText().toString());

        // names go to and from the clip in Base64
        String cabin = Base64.encodeToString("Cabin".getBytes("UTF-8"), Base64.NO_WRAP);
        // The list is replaced before the tap, so the rescan sees one network with its ssid in
        // Base64 and a signal strength of -60.
        visible.set(clip, new JSONArray().put(new JSONObject().put("ssid", cabin).put("signalStrength", -60)));
        // performClick only starts the rescan; the results arrive later, hence the loop below.
        retry.performClick();
        LinearLayout scanned = (LinearLayout) activity.findViewById(R.id.scanned_wifis_list);
        for (int i = 0; i < 4000 && scanned.getChildCount() == 0; i++) {
            idle();
        }
        assertEquals(1, scanned.getChildCount());
        assertEquals("Cabin", ((TextView) scanned.getChildAt(0).findViewById(R.id.wifi_name)).getText().toString());
        // isShown needs the list and all its ancestors to be visible, so a hidden parent would
        // fail here.
        assertTrue(scanned.isShown());
        // The button must be GONE, not INVISIBLE, so it leaves the layout once networks are
        // listed.
        assertEquals(View.GONE, retry.getVisibility());
    }

    private static void idle() throws InterruptedException {
        // Same step as in the other Wi-Fi test: 20 ms of looper time, then 10 ms of real sleep.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
    }
}
