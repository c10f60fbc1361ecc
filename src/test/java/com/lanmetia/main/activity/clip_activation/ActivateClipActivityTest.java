/*
 * Drives the clip activation screen end to end under Robolectric. One test picks the Clip 2 model,
 * scans, taps the one clip found and waits for pairing and registration to finish. It then checks
 * the stored clip data, the backend's camera record, the scheduled tip notification and the answer
 * to system bond requests. Two smaller tests check the order of scanned devices and when the setup
 * page asks for internet. All tests share the helpers at the bottom: idle moves the main looper
 * clock, await polls a Volley future, and shows searches the window for text.
 */
package com.lanmetia.main.activity.clip_activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.myclip.MyClipActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import clip.Clip;

/**
 * A signed-in user activates a Clip 2: version, setup page, scan, pairing against the clip and
 * backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateClipActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, however it ended, so no test leaves the backend server running
        // for the next.
        BackendServer.stop();
    }

    @Test
    public void scansPairsRegistersAndKeepsTheClip() throws Exception {
        // the screens animate without end: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        // The clip object is kept so the access token the app writes to it during pairing can be
        // read back.
        Clip clip = Clip.install();
        SignIn.asAnn();
        RequestFactory api = new RequestFactory();
        // the host creates BLEService when the pairing screen binds it; the stand-in creates it
        // beforehand, with the clip's address, then the address is forgotten again
        PreferenceStore.setClipMac(Clip.ADDRESS);
        Clip.hostBleService();
        // With the address cleared, the activity starts with no clip known, so the address it
        // keeps after pairing must come from the scan.
        PreferenceStore.setClipMac(null);

        ActivateClipActivity activity = Robolectric.buildActivity(ActivateClipActivity.class).setup().get();
        // Picks the Clip 2 model; the menu's next option then leads to the scan page.
        activity.findViewById(R.id.clip_2).performClick();
        idle();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_option_next));
        idle();
        // Exactly one scanned clip is expected in the list, and clicking its row starts pairing.
        LinearLayout found = (LinearLayout) activity.findViewById(R.id.clip_list);
        assertEquals(1, found.getChildCount());
        found.getChildAt(0).performClick();
        // Each round runs up to 20 ms of main-looper time and then sleeps 5 ms of real time. The
        // wait ends at pairing or after 2000 rounds, about 40 seconds of looper time, and the
        // assertion below reports a timeout as a failure.
        for (int i = 0; i < 2000 && !ClipPreferences.isPaired(); i++) {
            idle();
            Thread.sleep(5);
        }
        assertTrue(ClipPreferences.isPaired());
        // Pairing must have written a non-empty access token to the clip.
        assertTrue(((String) clip.getProperty("accessToken")).length() > 0);
        // The address kept after pairing is the clip's, and the stored serial number is the one
        // then looked up on the backend.
        assertEquals(Clip.ADDRESS, PreferenceStore.getClipMac());
        assertEquals("C1000001", ClipPreferences.getSerialNumber());
        RequestFuture<Object> camera = RequestFuture.newFuture();
        // The same RequestFuture serves as listener and error listener, so await returns the
        // camera or rethrows the request's failure.
        api.getCameraBySerial("C1000001", camera, camera);
        assertNotNull(await(camera));
        // two hours on the alarm posts the tip, which opens My Clip
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Sends the next scheduled alarm's PendingIntent at once instead of advancing the clock to
        // its time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first posted notification; its content intent must open My Clip.
        PendingIntent tip = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
        assertEquals(MyClipActivity.class.getName(), shadowOf(tip).getSavedIntent().getComponent().getClassName());

        // the system asks to confirm the clip's bond: the pairing screen confirms it, and no other
        // device's
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Clip.ADDRESS);
        BluetoothDevice stranger = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The stranger's request goes first, so a receiver that confirmed any request would set
        // its confirmation; that confirmation must stay null, which differs from an explicit
        // false.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, stranger));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        assertEquals(Boolean.TRUE, shadowOf(device).getPairingConfirmation());
        assertNull(shadowOf(stranger).getPairingConfirmation());
    }

    @Test
    public void anUnnamedDeviceSortsAfterTheNamedClips() {
        // many BLE devices advertise no name
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice unnamed = bluetooth.getRemoteDevice("00:11:22:33:44:01");
        BluetoothDevice named = bluetooth.getRemoteDevice("00:11:22:33:44:02");
        shadowOf(named).setName("Clip");
        List<DiscoveredClip> clips = new ArrayList<>();
        // Both devices come with an empty scan record map, so only the name differs.
        clips.add(DiscoveredClip.fromScanResult(unnamed, new HashMap()));
        clips.add(DiscoveredClip.fromScanResult(named, new HashMap()));
        // Sorting uses DiscoveredClip's own ordering, which must cope with a device whose name is
        // null and put it after the named one.
        Collections.sort(clips);
        assertEquals(named, clips.get(0).getDevice());
    }

    @Test
    public void clipTwoSetupAsksForInternetOnlyWhenItIsGone() {
        ShadowChoreographer.setPaused(true);
        // Bluetooth on, so its snackbar (one shows at a time) stays away
        Clip.install();
        ActivateClipActivity activity = Robolectric.buildActivity(ActivateClipActivity.class).setup().get();
        activity.findViewById(R.id.clip_2).performClick();
        idle();
        String internetRequired = activity.getString(R.string.internet_required);
        // Without EXTRA_NO_CONNECTIVITY the extra reads as false, so this broadcast reports a
        // connection and no message may show.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(shows(activity, internetRequired));
        // Setting the extra to true reports the connection gone, after which the internet-required
        // text must be in the window.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        assertTrue(shows(activity, internetRequired));
    }

    /**
     * findViewsWithText matches every view under the decor view whose text contains the string,
     * ignoring case, so a snackbar shown in the window counts.
     */
    private static boolean shows(ActivateClipActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 20 ms of looper time.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /**
     * Polls up to 1000 rounds of 20 ms looper time plus 10 ms real sleep. get() then waits for the
     * response and returns it, or throws an ExecutionException carrying the request's error.
     */
    private static <T> T await(RequestFuture<T> future) throws Exception {
        for (int i = 0; i < 1000 && !future.isDone(); i++) {
            idle();
            Thread.sleep(10);
        }
        return future.get();
    }
}
