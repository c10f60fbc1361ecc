/*
 * Opens MyClipActivity with a bonded clip, then either resets or forgets the clip and checks one
 * shared end state through assertForgotten: activity finishing, bond removed, clip address and
 * serial cleared. The setup waits until the factory reset cell is enabled and the serial C1000001
 * read from the clip is stored, so both tests start from a fully read clip.
 */
package com.lanmetia.main.activity.myclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanmetia.main.R;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.PreferenceStore;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
 * A user resets the clip to factory settings or forgets it: either way the bond and the clip's
 * preferences are gone and My Clip closes, so the clip icon leads to activation again.
 */
@RunWith(RobolectricTestRunner.class)
public class MyClipResetAndForgetTest {
    private Clip clip;
    /**
     * The Robolectric device for the clip's address, whose bond state its shadow tracks.
     */
    private BluetoothDevice device;
    private MyClipActivity activity;

    @Before
    public void openMyClip() throws Exception {
        // the screens animate without end: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        clip = Clip.install();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Clip.ADDRESS);
        // Marks the device bonded so the unbonding can be seen afterwards.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        PreferenceStore.setUsingAccount(false);
        PreferenceStore.setClipMac(Clip.ADDRESS);
        Clip.hostBleService();
        activity = Robolectric.buildActivity(MyClipActivity.class).setup().get();
        View reset = activity.findViewById(R.id.factory_reset_cell);
        // Waits for both the enabled reset cell and the stored serial, up to 2000 rounds.
        for (int i = 0; i < 2000 && !(reset.isEnabled() && "C1000001".equals(ClipPreferences.getSerialNumber())); i++) {
            idle();
        }
        assertTrue(reset.isEnabled());
        assertEquals("C1000001", ClipPreferences.getSerialNumber());
    }

    @Test
    public void factoryResetRestoresTheClipAndForgetsIt() throws Exception {
        // a setting the reset must undo
        properties().put("timerActionInterval", 120);
        activity.findViewById(R.id.factory_reset_cell).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button of the confirmation starts the reset.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reset ends by finishing the activity; up to 2000 rounds.
        for (int i = 0; i < 2000 && !activity.isFinishing(); i++) {
            idle();
        }
        // 30 is what the clip holds after the reset, in place of the 120 written above.
        assertEquals(30, clip.getProperty("timerActionInterval"));
        assertForgotten();
    }

    @Test
    public void forgetUnbondsAndClearsTheClip() throws Exception {
        // Forget opens no confirmation: one idle is enough before the checks.
        activity.findViewById(R.id.forget_clip_cell).performClick();
        idle();
        assertForgotten();
    }

    private void assertForgotten() {
        assertTrue(activity.isFinishing());
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        // with no clip address the clip icon opens ActivateClipActivity
        assertFalse(PreferenceStore.hasClipMac());
        // The stored serial reads back as empty once cleared.
        assertEquals("", ClipPreferences.getSerialNumber());
    }

    /**
     * Reaches the Clip's private property map by reflection, so the test can change a value
     * without going through the app.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> properties() throws Exception {
        Field field = Clip.class.getDeclaredField("properties");
        field.setAccessible(true);
        return (Map<String, Object>) field.get(clip);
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
