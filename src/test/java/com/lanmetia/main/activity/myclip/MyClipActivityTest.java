/*
 * Two tests that open MyClipActivity against the installed Clip over the hosted BLE service, with
 * no account. Setup order matters: install the clip, store its address so the activity knows which
 * clip to reach, host the BLE service, then build the activity. Each test waits for a cell to turn
 * enabled as the sign that the clip's values were read, then checks what the screen shows; the
 * first also writes a value back and waits for the clip to hold it.
 */
package com.lanmetia.main.activity.myclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.myclip.view.OptionCell;
import com.lanmetia.main.activity.myclip.view.SwitchCell;
import com.lanmetia.main.bluetooth.crypto.AesHmacCipher;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.PreferenceStore;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import clip.Clip;

/**
 * An account-less user with a clip paired on the plain path opens My Clip: the status is read from
 * the clip stand-in and the photo interval is changed through IntervalDialog. A clip paired with
 * the key exchange is read through sealed commands.
 */
@RunWith(RobolectricTestRunner.class)
public class MyClipActivityTest {

    @Test
    public void showsStatusAndChangesThePhotoInterval() throws Exception {
        // the screens animate without end: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        // A fresh Clip whose properties the test reads back later.
        Clip clip = Clip.install();
        PreferenceStore.setUsingAccount(false);
        // Without a stored clip address the activity has no clip to connect to.
        PreferenceStore.setClipMac(Clip.ADDRESS);
        Clip.hostBleService();

        // setup() runs create, start and resume; the clip reads then continue on the looper that
        // idle() advances.
        MyClipActivity activity = Robolectric.buildActivity(MyClipActivity.class).setup().get();
        OptionCell interval = (OptionCell) activity.findViewById(R.id.photo_interval_cell);
        // Each round advances the main looper 20 ms and sleeps 5 ms, for at most 2000 rounds; the
        // interval cell turning enabled marks that the status was read.
        for (int i = 0; i < 2000 && !interval.isEnabled(); i++) {
            idle();
            Thread.sleep(5);
        }
        // Fails here, rather than at a later step, if the read never finished within the budget.
        assertTrue(interval.isEnabled());
        assertEquals("80%", ((TextView) activity.findViewById(R.id.battery_left_value)).getText().toString());
        // the uploader switch is read for every user, not in the developer section alone
        assertTrue(activity.findViewById(R.id.wifi_uploader_enabled_cell).isShown());

        interval.performClick();
        idle();
        // The interval choices open as a list in an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the fourth choice is one minute
        dialog.getListView().performItemClick(null, 3, 3);
        // The clip stores the interval in seconds, so one minute arrives as 60.
        for (int i = 0; i < 2000 && !Integer.valueOf(60).equals(clip.getProperty("timerActionInterval")); i++) {
            idle();
            Thread.sleep(5);
        }
        assertEquals(60, clip.getProperty("timerActionInterval"));
    }

    @Test
    public void pairedClipShowsEverySettingFromOneSealedRead() throws Exception {
        ShadowChoreographer.setPaused(true);
        Clip clip = Clip.install();
        PreferenceStore.setUsingAccount(false);
        PreferenceStore.setClipMac(Clip.ADDRESS);
        // the keys the pairing screen exchanged, kept by the app and by the clip
        AesHmacCipher keys = AesHmacCipher.generate();
        ClipPreferences.setCipherKey(keys.getAesKey());
        ClipPreferences.setHmacKey(keys.getMacKey());
        ClipPreferences.setPaired(true);
        // The Clip keeps its cipher in a private field; setting it by reflection gives the clip
        // the same keys the app holds, so sealed commands open on both ends.
        Field cipher = Clip.class.getDeclaredField("cipher");
        cipher.setAccessible(true);
        cipher.set(clip, new AesHmacCipher(keys.getAesKey(), keys.getMacKey()));
        clip.setProperty("cameraActionVideoDuration", 15);
        Clip.hostBleService();

        MyClipActivity activity = Robolectric.buildActivity(MyClipActivity.class).setup().get();
        OptionCell software = (OptionCell) activity.findViewById(R.id.clip_software_cell);
        // The software cell turning enabled is the only wait; the other cells are checked after it
        // without a wait of their own.
        for (int i = 0; i < 2000 && !software.isEnabled(); i++) {
            idle();
            Thread.sleep(5);
        }
        // None of these values is set by this test, so they come from the installed Clip.
        assertEquals("1.6.0", software.getValue().toString());
        assertEquals("30 seconds", ((OptionCell) activity.findViewById(R.id.photo_interval_cell)).getValue().toString());
        assertEquals("Take a photo", ((OptionCell) activity.findViewById(R.id.double_tap_action_cell)).getValue().toString());
        assertTrue(((SwitchCell) activity.findViewById(R.id.audio_feedback_cell)).isChecked());
        assertEquals("C1000001", ((OptionCell) activity.findViewById(R.id.id_cell)).getValue().toString());
    }

    /**
     * Advances the main looper's clock by 20 ms and runs what falls due; with the choreographer
     * paused this is also what lets frames run.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }
}
