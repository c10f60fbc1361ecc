package com.lanmetia.main.activity.clip_activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.ParcelUuid;

import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.ScanRecord;

import org.junit.Test;

public class DiscoveredClipTest {
    @Test
    public void legacyScanRecordNamesTheClipServiceAndItsColorAndReadyFlag() {
        byte[] advertisement = {
                2, 0x01, 0x06,
                // 128-bit service UUID 01010000-4e61-7272-6174-697665415049, least significant byte first
                17, 0x07, 0x49, 0x50, 0x41, 0x65, 0x76, 0x69, 0x74, 0x61, 0x72, 0x72, 0x61, 0x4e,
                0x00, 0x00, 0x01, 0x01,
                // service data for 180a: colour 3 (red), ready 1
                5, 0x16, 0x0a, 0x18, 3, 1,
                0};

        ScanRecord record = ScanRecord.parse(advertisement);
        assertTrue(record.getServiceUuids().contains(new ParcelUuid(GattUuids.CLIP_SERVICE_UUID)));

        DiscoveredClip clip = DiscoveredClip.fromScanResult(null, record.getServiceData());
        assertEquals(3, clip.getClipType().getCode());
        assertTrue(clip.isReady());
    }
}
