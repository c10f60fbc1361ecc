/*
 * Parses a raw Bluetooth LE advertisement into service UUIDs, manufacturer data, service data,
 * flags, TX power and local name. parse walks the bytes as a chain of length-type-value
 * structures, handing UUID lists to parseUuids and byte slices to copyBytes. It keeps the raw
 * bytes alongside the parsed fields. A malformed record does not throw; it yields an instance
 * where only the raw bytes are set.
 */
package com.lanmetia.main.bluetooth;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import android.os.ParcelUuid;

import timber.log.Timber;

/**
 * Represents a scan record from Bluetooth LE scan.
 */
public final class ScanRecord {
    @Nullable
    private final List<ParcelUuid> serviceUuids;
    private final SparseArray<byte[]> manufacturerData;
    private final Map<ParcelUuid, byte[]> serviceData;
    private final String deviceName;

    private final int advertiseFlags;
    private final int txPowerLevel;

    private final byte[] rawBytes;

    /**
     * Null both when the record had no UUID structures and when parsing failed.
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Returns the internal map itself; it is null after a failed parse.
     */
    public Map<ParcelUuid, byte[]> getServiceData() {
        return serviceData;
    }

    private ScanRecord(
            List<ParcelUuid> serviceUuids,
            SparseArray<byte[]> manufacturerData,
            Map<ParcelUuid, byte[]> serviceData,
            int advertiseFlags,
            int txPowerLevel,
            String deviceName,
            byte[] rawBytes) {
        this.serviceUuids = serviceUuids;
        this.manufacturerData = manufacturerData;
        this.serviceData = serviceData;
        this.deviceName = deviceName;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
        this.rawBytes = rawBytes;
    }

    /**
     * Parse the record bytes.
     */
    public static ScanRecord parse(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }

        int currentPos = 0;
        // -1 for flags and Integer.MIN_VALUE for TX power mark fields that are absent from the
        // record.
        int advertiseFlag = -1;
        List<ParcelUuid> serviceUuids = new ArrayList<>();
        String localName = null;
        int txPowerLevel = Integer.MIN_VALUE;

        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        Map<ParcelUuid, byte[]> serviceData = new ArrayMap<>();

        try {
            while (currentPos < scanRecord.length) {
                // length is unsigned int.
                int length = scanRecord[currentPos++] & 0xFF;
                // A zero length byte ends parsing, so trailing zero padding is never read as
                // structures.
                if (length == 0) {
                    break;
                }
                // Note the length includes the length of the field type itself.
                int dataLength = length - 1;
                // Fieldtype is unsigned int.
                int fieldType = scanRecord[currentPos++] & 0xFF;
                switch (fieldType) {
                case 1: // flags
                    advertiseFlag = scanRecord[currentPos] & 0xFF;
                    break;
                case 2: // 16-bit service UUIDs, partial
                case 3: // 16-bit service UUIDs, complete
                    parseUuids(scanRecord, currentPos, dataLength, 2, serviceUuids);
                    break;
                case 4: // 32-bit service UUIDs, partial
                case 5: // 32-bit service UUIDs, complete
                    parseUuids(scanRecord, currentPos, dataLength, 4, serviceUuids);
                    break;
                case 6: // 128-bit service UUIDs, partial
                case 7: // 128-bit service UUIDs, complete
                    parseUuids(scanRecord, currentPos, dataLength, 16, serviceUuids);
                    break;
                case 10: // TX power level
                    // Read as a signed byte, so 0xF4 becomes -12.
                    txPowerLevel = scanRecord[currentPos];
                    break;
                case 8: // shortened local name
                case 9: // complete local name
                    localName = new String(copyBytes(scanRecord, currentPos, dataLength));
                    break;
                case 255: // manufacturer specific data
                    // The company ID is little-endian: bytes 0x4C 0x00 give (0x00 << 8) + 0x4C =
                    // 76. The remaining dataLength - 2 bytes become its payload, and a repeated ID
                    // overwrites the earlier entry.
                    int manufacturerId = ((scanRecord[currentPos + 1] & 0xFF) << 8) +
                            (scanRecord[currentPos] & 0xFF);
                    byte[] manufacturerDataBytes = copyBytes(scanRecord, currentPos + 2,
                            dataLength - 2);
                    manufacturerData.put(manufacturerId, manufacturerDataBytes);
                    break;
                case 22: // service data with 16-bit UUID
                    // The first two data bytes form the 16-bit UUID key and the rest is the
                    // payload.
                    ParcelUuid serviceDataUuid = new ParcelUuid(BleUuids.toUuid(copyBytes(scanRecord, currentPos, 2)));
                    byte[] serviceDataArray = copyBytes(scanRecord, currentPos + 2, dataLength - 2);
                    serviceData.put(serviceDataUuid, serviceDataArray);
                    break;
                default:
                    // Just ignore, we don't handle such data type.
                    break;
                }
                // Each structure advances by its data length after the two header bytes. For
                // example, bytes 02 01 06 give length 2, type 1 and one data byte, so
                // advertiseFlag becomes 6 and currentPos moves from 0 to 3.
                currentPos += dataLength;
            }

            if (serviceUuids.isEmpty()) {
                serviceUuids = null;
            }

            return new ScanRecord(serviceUuids, manufacturerData, serviceData,
                    advertiseFlag, txPowerLevel, localName, scanRecord);
        } catch (Exception e) {
            Timber.e("unable to parse scan record: %s", Arrays.toString(scanRecord));
            // As the record is invalid, ignore all the parsed results for this packet
            // and return an empty record with raw scanRecord bytes in results
            return new ScanRecord(null, null, null, -1, Integer.MIN_VALUE,
                    null, scanRecord);
        }
    }

    // Parse service UUIDs.
    private static int parseUuids(byte[] scanRecord, int currentPos, int dataLength, int uuidLength,
                                  List<ParcelUuid> serviceUuids) {
        // Steps uuidLength bytes at a time while any data length remains. The returned position is
        // not used by parse, which advances by dataLength itself.
        while (dataLength > 0) {
            byte[] uuidBytes = copyBytes(scanRecord, currentPos, uuidLength);
            serviceUuids.add(new ParcelUuid(BleUuids.toUuid(uuidBytes)));
            dataLength -= uuidLength;
            currentPos += uuidLength;
        }
        return currentPos;
    }

    private static byte[] copyBytes(byte[] original, int start, int end) {
        // The third argument is a byte count, not an end index: copyBytes(b, 3, 2) copies b[3] and
        // b[4].
        byte[] copy = new byte[end];
        System.arraycopy(original, start, copy, 0, end);
        return copy;
    }
}
