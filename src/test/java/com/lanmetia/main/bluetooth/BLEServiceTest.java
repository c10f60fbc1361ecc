package com.lanmetia.main.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.lanmetia.main.activity.clip_activation.DiscoveredClip;
import com.lanmetia.main.bluetooth.crypto.AesHmacCipher;
import com.lanmetia.main.bluetooth.model.BatteryStatus;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.preferences.SemVer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import clip.Clip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The clip stand-in plays the device: BLEService is reached by binding, as the screens reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEServiceTest {

    @Test
    public void findsAClipPairsAndKeepsAWrittenSetting() throws Exception {
        Clip.install();
        Application app = RuntimeEnvironment.getApplication();

        // scan as LollipopScanFragment does, read the record as the scan fragments do
        final List<ScanResult> found = new ArrayList<>();
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(
                Collections.singletonList(new ScanFilter.Builder().build()), new ScanSettings.Builder().build(),
                new ScanCallback() {
                    @Override public void onScanResult(int callbackType, ScanResult result) {
                        found.add(result);
                    }
                });
        ScanRecord record = ScanRecord.parse(found.get(0).getScanRecord().getBytes());
        assertTrue(record.getServiceUuids().contains(new ParcelUuid(GattUuids.CLIP_SERVICE_UUID)));
        DiscoveredClip discovered = DiscoveredClip.fromScanResult(found.get(0).getDevice(), record.getServiceData());
        assertTrue(discovered.isReady());

        // connect as ClipPairingFragment does: store the address, bind, wait for the session
        PreferenceStore.setClipMac(discovered.getDevice().getAddress());
        Clip.hostBleService();
        final Answer<BLEService> bound = new Answer<>();
        BLEService.bind(app, new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) {
                bound.onValue(((BLEService.LocalBinder) service).getService());
            }

            @Override public void onServiceDisconnected(ComponentName name) {
            }
        });
        BLEService service = await(bound);
        final Answer<SemVer> session = new Answer<>();
        service.addStateListener(new Listener(session));
        assertTrue(await(session).isNewerThan(new SemVer(1, 5, 0)));

        // before the key exchange commands go plain
        Answer<String> serial = new Answer<>();
        service.sendDisable(serial);
        assertEquals("C1000001", await(serial));

        AesHmacCipher cipher = AesHmacCipher.generate();
        ClipPreferences.setCipherKey(cipher.getAesKey());
        ClipPreferences.setHmacKey(cipher.getMacKey());
        service.setConfig(cipher);
        Answer<Integer> keys = new Answer<>();
        service.sendQuery(keys);
        assertEquals(Integer.valueOf(0), await(keys));

        Answer<BatteryStatus> battery = new Answer<>();
        service.sendRead(battery);
        assertEquals(80, await(battery).getPercent());
        assertFalse(battery.value.isCharging());
        Answer<Integer> interval = new Answer<>();
        service.sendStatus(interval);
        assertEquals(Integer.valueOf(30), await(interval));

        service.sendIntQuery(60, new Answer<Void>());
        interval = new Answer<>();
        service.sendStatus(interval);
        assertEquals(Integer.valueOf(60), await(interval));
    }

    private static class Answer<T> implements BleCallback<T> {
        volatile boolean done;
        volatile T value;

        @Override public void onStatus(int status) {
            throw new AssertionError("clip answered status " + status);
        }

        @Override public void onValue(T value) {
            this.value = value;
            done = true;
        }
    }

    private static class Listener implements BLEService.StateListener {
        private final Answer<SemVer> session;

        Listener(Answer<SemVer> session) {
            this.session = session;
        }

        @Override public void onSessionLoaded(SemVer pairingData) {
            session.onValue(pairingData);
        }

        @Override public void onConnecting() {
        }

        @Override public void onConnected() {
        }

        @Override public void onDisconnected() {
        }

        @Override public void onInterrupted() {
        }

        @Override public void onAdapterOff() {
        }

        @Override public void onAdapterOn() {
        }
    }

    /** Runs the main looper (GATT calls and answers) while BLEService's worker thread waits on them. */
    private static <T> T await(Answer<T> answer) throws InterruptedException {
        for (int i = 0; i < 2000 && !answer.done; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue("no answer from the clip", answer.done);
        return answer.value;
    }
}
