/*
 * Scans for clips with the BluetoothAdapter LE scan callback available from API level 18. Each raw
 * advertisement is parsed and passed to onClipFound in ClipScanFragment.
 */
package com.lanmetia.main.activity.clip_activation;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lanmetia.main.bluetooth.ScanRecord;

@TargetApi(18)
public class LegacyScanFragment extends ClipScanFragment {

    /**
     * One callback instance is kept, because stopLeScan must be given the same object that
     * startLeScan received.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            ScanRecord record = ScanRecord.parse(scanRecord);
            onClipFound(device, record.getServiceUuids(), record.getServiceData());
        }
    };

    @Override
    protected void startScan() {
        bluetoothAdapter.startLeScan(scanCallback);
    }

    @Override
    protected void stopScan() {
        bluetoothAdapter.stopLeScan(scanCallback);
    }
}
