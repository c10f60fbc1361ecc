/*
 * Opens MyClipActivity in developer mode with the installed Clip and no account, waits until each
 * settings cell is enabled and clickable, then changes settings through their dialogs and switches
 * and waits for each new value on the clip. choose picks a list item in the newest AlertDialog,
 * awaitProperty polls one clip property, and actions reads the clip's tap action map; all three
 * step the looper through idle.
 */
package com.lanmetia.main.activity.myclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.myclip.view.OptionCell;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.PreferenceStore;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import clip.Clip;

/**
 * An account-less user with a paired clip changes My Clip's settings; each new value is read back
 * from the clip stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyClipSettingsTest {
    private Clip clip;
    private MyClipActivity activity;

    @Before
    public void openMyClip() throws Exception {
        // the screens animate without end: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        clip = Clip.install();
        PreferenceStore.setUsingAccount(false);
        PreferenceStore.setClipMac(Clip.ADDRESS);
        // the automatic firmware upgrade switch is read from the clip in developer mode only
        AppSettings.setDeveloperMode(true);
        Clip.hostBleService();
        activity = Robolectric.buildActivity(MyClipActivity.class).setup().get();
        // Each cell is waited on in turn; a cell that is enabled but has no click listener yet
        // would ignore the clicks below.
        for (int id : new int[]{R.id.video_resolution_cell, R.id.double_tap_action_cell, R.id.triple_tap_action_cell,
                R.id.audio_feedback_cell, R.id.device_name_cell, R.id.automatic_firmware_upgrade_cell,
                R.id.wifi_uploader_enabled_cell}) {
            View cell = activity.findViewById(id);
            for (int i = 0; i < 2000 && !(cell.isEnabled() && cell.hasOnClickListeners()); i++) {
                idle();
            }
            assertTrue(cell.isEnabled() && cell.hasOnClickListeners());
        }
    }

    @Test
    public void changesResolutionTapActionsVideoLengthAndAudioFeedback() throws Exception {
        OptionCell resolution = (OptionCell) activity.findViewById(R.id.video_resolution_cell);
        // The starting value as read from the clip.
        assertEquals("1080p (30 fps)", resolution.getValue().toString());
        resolution.performClick();
        // Item 3 of the resolution list is 720p at 30 fps, which the clip stores as "720p30".
        choose(3);
        awaitProperty("videoQuality", "720p30");

        // a double tap records a video, whose length is asked next
        activity.findViewById(R.id.double_tap_action_cell).performClick();
        // Item 3 picks recording a video, which opens a second list for its length; item 2 there
        // is 20 seconds.
        choose(3);
        choose(2);
        awaitProperty("cameraActionVideoDuration", 20);
        // The tap action itself is kept in the clip's action map rather than as a property.
        assertEquals("RecordVideo", actions().getString("onDoubleTap"));

        activity.findViewById(R.id.triple_tap_action_cell).performClick();
        // Item 1 of the triple tap list shows the battery status.
        choose(1);
        for (int i = 0; i < 2000 && !"ShowBatteryStatus".equals(actions().getString("onTripleTap")); i++) {
            idle();
        }
        assertEquals("ShowBatteryStatus", actions().getString("onTripleTap"));

        // a finger on the switch itself reaches its cell, which sends the new value
        ViewGroup cell = (ViewGroup) activity.findViewById(R.id.audio_feedback_cell);
        // Child 1 of the cell is the switch; a zero width would mean no layout had run, and the
        // touch would hit nothing.
        View toggle = cell.getChildAt(1);
        assertTrue(toggle.getWidth() > 0);
        // The centre of the switch in the cell's coordinates, since getLeft and getTop are
        // relative to the parent.
        float x = toggle.getLeft() + toggle.getWidth() / 2f, y = toggle.getTop() + toggle.getHeight() / 2f;
        // A down at time 0 and an up 50 ms later at the same point make a tap.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        awaitProperty("audioFeedbackEnabled", false);
    }

    @Test
    public void renamesTheClipAndSwitchesFirmwareUpgradeAndUploader() throws Exception {
        activity.findViewById(R.id.device_name_cell).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.value)).setText("Trail");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The name reaches the clip first and the app's stored clip name after; each is waited on
        // separately.
        awaitProperty("deviceName", "Trail");
        for (int i = 0; i < 200 && !"Trail".equals(ClipPreferences.getName()); i++) {
            idle();
        }
        assertEquals("Trail", ClipPreferences.getName());

        // Each of these cells toggles on click, and the clip must end up holding false.
        activity.findViewById(R.id.automatic_firmware_upgrade_cell).performClick();
        awaitProperty("automaticFirmwareUpgrade", false);
        activity.findViewById(R.id.wifi_uploader_enabled_cell).performClick();
        awaitProperty("uploaderEnabled", false);
    }

    /**
     * Idles before reading the latest dialog so it exists, clicks the item at the given position
     * with the same number as its id, then idles so the choice is handled.
     */
    private void choose(int item) throws InterruptedException {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    /**
     * Polls up to 2000 rounds; assertEquals then reports the last value seen if it never matched.
     */
    private void awaitProperty(String name, Object value) throws InterruptedException {
        for (int i = 0; i < 2000 && !value.equals(clip.getProperty(name)); i++) {
            idle();
        }
        assertEquals(value, clip.getProperty(name));
    }

    /** The tap actions the clip keeps. */
    private JSONObject actions() throws Exception {
        Field field = Clip.class.getDeclaredField("actions");
        field.setAccessible(true);
        return (JSONObject) field.get(clip);
    }

    /**
     * Advances the main looper 20 ms of clock, then sleeps 5 ms so work on other threads can move
     * on.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(5);
    }
}
