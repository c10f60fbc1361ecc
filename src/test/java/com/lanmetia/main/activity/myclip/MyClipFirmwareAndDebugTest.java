/*
 * Opens MyClipActivity against the installed Clip, without an account unless a test signs in, and
 * checks three areas: the Wi-Fi location switch, the what's-new dialog after a firmware change,
 * and the debug values shown in developer mode. setUp installs the clip and stores its address;
 * each test changes clip state first and then calls open(), which hosts the BLE service, builds
 * the activity and waits until the settings are read. tearDown stops BackendServer after every
 * test.
 */
package com.lanmetia.main.activity.myclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.myclip.view.OptionCell;
import com.lanmetia.main.activity.myclip.view.SwitchCell;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.preferences.SemVer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import clip.Clip;

/**
 * My Clip's Wi-Fi location switch, the clip software cell's what's-new dialog and the developer
 * debug cells, against the clip and backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MyClipFirmwareAndDebugTest {
    /**
     * A fresh Clip for each test, read and changed directly by the tests.
     */
    private Clip clip;
    /**
     * Set by open(); null until a test calls it.
     */
    private MyClipActivity activity;

    @Before
    public void setUp() {
        // the screens animate without end: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        clip = Clip.install();
        PreferenceStore.setUsingAccount(false);
        PreferenceStore.setClipMac(Clip.ADDRESS);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void wifiLocationIsReadFromTheClipAndWrittenBack() throws Exception {
        // Set before open so the switch starts checked from the clip's own value.
        clip.setProperty("wifiLocationEnabled", true);
        open();
        final SwitchCell cell = (SwitchCell) activity.findViewById(R.id.wifi_location_cell);
        assertTrue(cell.isChecked());
        // The click flips the switch and writes the new value to the clip; the loop waits until
        // the clip holds false.
        cell.performClick();
        for (int i = 0; i < 2000 && !Boolean.FALSE.equals(clip.getProperty("wifiLocationEnabled")); i++) {
            idle();
        }
        assertEquals(false, clip.getProperty("wifiLocationEnabled"));
        // The cell shows the written value as well.
        assertFalse(cell.isChecked());
    }

    @Test
    public void newerClipFirmwareShowsTheServersReleaseNotesAndIsMarkedSeen() throws Exception {
        SignIn.asAnn();
        PreferenceStore.setUsingAccount(true);
        // Registers serial C1000001 with the backend under Ann's account before the activity asks
        // for anything about this clip.
        RequestFuture<Object> registered = RequestFuture.newFuture();
        new RequestFactory().registerCamera("C1000001", "2", registered, registered);
        SignIn.await(registered);
        // The stored serial matches the one just registered.
        ClipPreferences.setSerialNumber("C1000001");
        // the clip last reported 1.5.0; it now reports 1.6.0
        ClipPreferences.setFirmwareVersion(SemVer.parse("1.5.0"));
        open();
        assertEquals("1.6.0", ((OptionCell) activity.findViewById(R.id.clip_software_cell)).getValue().toString());
        // The dialog appears asynchronously after the version read; the loop waits until the
        // latest dialog is an AlertDialog.
        for (int i = 0; i < 2000 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message text is the release notes the backend returns.
        assertEquals("Longer battery life and faster Wi-Fi uploads.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.whats_new_in_firmware, "1.4.2"),
                ((TextView) dialog.findViewById(R.id.ingress)).getText().toString());
        // Confirming closes the dialog and stores 1.6.0 as the seen version.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A shorter budget of 200 rounds for the stored version.
        for (int i = 0; i < 200 && !"1.6.0".equals(ClipPreferences.getSeenFwDialogVersionString()); i++) {
            idle();
        }
        assertFalse(dialog.isShowing());
        assertEquals("1.6.0", ClipPreferences.getSeenFwDialogVersionString());
    }

    @Test
    public void developerModeShowsTheClipsDebugValues() throws Exception {
        AppSettings.setDeveloperMode(true);
        // Values the debug cells should echo back.
        clip.setProperty("ipAddresses", "10.0.0.7");
        // The clip clock is in seconds; the cell shows it as a date built from 1700000000 × 1000
        // ms.
        clip.setProperty("currentTime", 1700000000);
        // The uploader status is a private JSONObject on the Clip; filling it by reflection sets
        // state, last error and progress counts in one go.
        Field status = Clip.class.getDeclaredField("uploaderStatus");
        status.setAccessible(true);
        ((JSONObject) status.get(clip)).put("state", "UploadingFiles").put("error", "Timeout").put("eventStatus", new JSONObject()
                .put("total", 5).put("current", 2).put("failed", 1).put("totalSize", 2048).put("uploadedSize", 512).put("speed", 2048));
        open();
        // the uploader status is read last
        for (int i = 0; i < 2000 && text(R.id.uploader_state_value).isEmpty(); i++) {
            idle();
        }
        assertEquals("10.0.0.7", text(R.id.ip_address_value));
        // The backend server cell shows the address the app is configured with.
        assertEquals("https://api.example.com/", text(R.id.backend_server_value));
        // Shown as the state, then ", last error: " and the error.
        assertEquals("UploadingFiles, last error: Timeout", text(R.id.uploader_state_value));
        // Built from current 2, total 5 and failed 1.
        assertEquals("2 uploaded of 5, 1 failed", text(R.id.uploader_progress_value));
        // Speed 2048 bytes per second shows as 2048 / 1024 = 2.00 KB/s; the sizes go through
        // Android's Formatter so the expectation matches the app's formatting on this device.
        assertEquals("2.00 KB/s, " + Formatter.formatShortFileSize(activity, 512) + " of "
                + Formatter.formatShortFileSize(activity, 2048) + " uploaded", text(R.id.uploader_speed_value));
        assertEquals(new DateTime(1700000000000L).toString(), text(R.id.time_on_clip_value));
    }

    /**
     * Hosting the BLE service before building the activity lets it connect at once; waiting on the
     * software cell makes each test start with all settings on screen.
     */
    private void open() throws Exception {
        Clip.hostBleService();
        activity = Robolectric.buildActivity(MyClipActivity.class).setup().get();
        // the firmware version is read last of the settings
        for (int i = 0; i < 2000 && !activity.findViewById(R.id.clip_software_cell).isEnabled(); i++) {
            idle();
        }
    }

    /**
     * Reads a TextView's current text by id.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper 20 ms of clock, then sleeps 5 ms so work on other threads can move
     * on between rounds.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(5);
    }
}
