/*
 * Checks the pre-API-21 scan path without a signed-in account. The clip is found through a LeScan
 * callback and listed by name, and tapping it opens ClipPairingFragment with the clip's address
 * and color. The scan callback must also be removed once the scan screen is left.
 */
package com.lanmetia.main.activity.clip_activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.preferences.PreferenceStore;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import clip.Clip;

/**
 * Below API 21 ActivateClipActivity scans with LegacyScanFragment (BluetoothAdapter.startLeScan).
 * Robolectric runs API 35 only, so the test adds the fragment as showScanning does there; the
 * adapter shadow only records LeScan callbacks, so the clip stand-in advertises to them itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyScanFragmentTest {

    @Test
    public void findsTheClipAndHandsItToPairing() throws Exception {
        // the screens animate without end: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        Clip clip = Clip.install();
        // No account is used, so no backend sign-in is needed.
        PreferenceStore.setUsingAccount(false);
        // the pairing screen binds BLEService, which the stand-in creates with the clip's address
        PreferenceStore.setClipMac(Clip.ADDRESS);
        Clip.hostBleService();
        PreferenceStore.setClipMac(null);

        ActivateClipActivity activity = Robolectric.buildActivity(ActivateClipActivity.class).setup().get();
        activity.findViewById(R.id.clip_2).performClick();
        // Clip 2 is chosen before the scan fragment is added, in the same order a user follows.
        idle();
        // commit() is asynchronous, so the transaction and the fragment's start of the scan happen
        // only at the next idle.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, new LegacyScanFragment())
                .addToBackStack("scanning")
                .commit();
        // Runs the pending transaction, after which the scan callback must be registered.
        idle();
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        assertEquals(1, adapter.getLeScanCallbacks().size());

        clip.advertiseToLeScans();
        idle();
        LinearLayout found = (LinearLayout) activity.findViewById(R.id.clip_list);
        // There is one row for the one advertisement.
        assertEquals(1, found.getChildCount());
        assertEquals("Clip", ((TextView) found.getChildAt(0).findViewById(R.id.clip_name)).getText().toString());
        // the advertisement's service data names a ready clip: no "not pairable" label
        assertEquals(View.GONE, found.getChildAt(0).findViewById(R.id.clip_not_pairable).getVisibility());

        // Tapping the row must move from the scan to the pairing screen.
        found.getChildAt(0).performClick();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(shown instanceof ClipPairingFragment);
        // The pairing fragment must receive the clip's address under "mac" and 1 under "color".
        assertEquals(Clip.ADDRESS, shown.getArguments().getString("mac"));
        assertEquals(1, shown.getArguments().getInt("color"));
        // leaving the scan stops it with the same callback
        assertTrue(adapter.getLeScanCallbacks().isEmpty());
    }

    private static void idle() {
        // Advances the looper 20 ms per call, running whatever is due.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }
}
