/*
 * Drives the Wi-Fi screen against the clip returned by Clip.install, whose private known-networks
 * list is replaced through reflection with one entry. Choreographer frames are paused, so nothing
 * animates or lays out unless the test advances the main looper itself through idle. The single
 * test taps the only known row and polls until the activity records RESULT_OK. It then
 * long-presses the same row, confirms the dialog, and polls until both the on-screen list and the
 * clip's own list are empty. Every wait loop is bounded by a round count, not by a clock.
 */
package com.lanmetia.main.activity.clip_wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import clip.Clip;

/**
 * The clip already knows the network "Cabin": the user taps it to make the clip join it, then
 * long-presses it and confirms to have the clip forget it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipWiFiSelectRemoveTest {

    @Test
    public void selectsThenRemovesAKnownNetwork() throws Exception {
        // the screens animate without end: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        Clip clip = Clip.install();
        // names go to and from the clip in Base64
        String cabin = Base64.encodeToString("Cabin".getBytes("UTF-8"), Base64.NO_WRAP);
        // The field is private on Clip, so it is opened with setAccessible. The same Field object
        // is read again at the end to check the clip's list, not just the screen.
        Field networks = Clip.class.getDeclaredField("networks");
        networks.setAccessible(true);
        networks.set(clip, new JSONArray().put(new JSONObject().put("ssid", cabin)));
        // These preferences and the hostBleService call come before buildActivity because setup()
        // runs onCreate through onResume, and anything the activity reads there must already be in
        // place.
        PreferenceStore.setUsingAccount(false);
        PreferenceStore.setClipMac(Clip.ADDRESS);
        Clip.hostBleService();

        ClipWiFiActivity activity = Robolectric.buildActivity(ClipWiFiActivity.class,
                ClipWiFiActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        LinearLayout known = (LinearLayout) activity.findViewById(R.id.known_wifis_list);
        // Each round advances 20 ms of looper time and sleeps 10 ms, so 4000 rounds allow roughly
        // 120 s. If the list is still empty after that, getChildAt(0) returns null and the next
        // line fails.
        for (int i = 0; i < 4000 && known.getChildCount() == 0; i++) {
            idle();
        }
        View row = known.getChildAt(0);
        assertEquals("Cabin", ((TextView) row.findViewById(R.id.wifi_name)).getText().toString());

        row.performClick();
        // the app polls the clip's Wi-Fi state until it is connected, then hands the name back
        for (int i = 0; i < 2000 && shadowOf(activity).getResultCode() != Activity.RESULT_OK; i++) {
            idle();
        }
        // The clip property keeps the Base64 form, while the result extra below carries the plain
        // name, so both encodings are checked.
        assertEquals(cabin, clip.getProperty("wifiNetwork"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Cabin", shadowOf(activity).getResultIntent().getStringExtra("key_ssid"));

        // The same row view is reused after the selection, so this step depends on the list not
        // having been rebuilt in between.
        row.performLongClick();
        idle();
        // getLatestDialog returns the most recently shown dialog; the single idle above gives the
        // long-press confirmation time to appear first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 2000 && known.getChildCount() > 0; i++) {
            idle();
        }
        assertEquals(0, known.getChildCount());
        assertEquals(0, ((JSONArray) networks.get(clip)).length());
        assertEquals("", clip.getProperty("wifiNetwork"));
    }

    /**
     * Runs main-looper tasks that fall due within 20 ms of virtual time, including paused
     * choreographer frames. It then sleeps 10 ms of real time so background threads can post their
     * replies before the next drain.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
    }
}
