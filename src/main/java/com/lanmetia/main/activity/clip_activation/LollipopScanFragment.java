/*
 * Scans for clips with the BluetoothLeScanner from API level 21 and hands each result's device,
 * service UUIDs and service data to onClipFound in ClipScanFragment.
 */
package com.lanmetia.main.activity.clip_activation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

@TargetApi(21)
public class LollipopScanFragment extends ClipScanFragment {

    private BluetoothLeScanner scanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only single results reach onClipFound; batch results and scan failures just call the
     * superclass.
     */
    @SuppressLint("NewApi")
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            onClipFound(result.getDevice(), result.getScanRecord().getServiceUuids(), result.getScanRecord().getServiceData());
        }

        @Override
        public void onBatchScanResults(List results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };


    /**
     * The scanner is fetched on each start and kept for stopScan, which must pass the same
     * callback instance.
     */
    @Override
    protected void startScan() {

        scanner = bluetoothAdapter.getBluetoothLeScanner();

        final ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);

        // The filter is built with no criteria, so it matches every advertisement, and onClipFound
        // decides which devices count.
        final ScanFilter.Builder filterBuilder = new ScanFilter.Builder();

        scanner.startScan(Collections.singletonList(filterBuilder.build()), settingsBuilder.build(), scanCallback);
    }

    @Override
    protected void stopScan() {

        // The scanner is null until startScan has run, so stopping before a start does nothing.
        if(scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }
}
