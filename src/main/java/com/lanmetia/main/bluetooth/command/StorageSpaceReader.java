/*
 * Reads free and total storage space and returns them together as a StorageInfo. The plain path
 * reads two raw byte characteristics and converts each with ByteConverter.toLong. The encrypted
 * path sends two GetProperty commands, freeSpace then totalSpace, and takes long values from their
 * responses.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.bluetooth.model.StorageInfo;
import com.lanmetia.main.bluetooth.crypto.SequencedData;
import com.lanmetia.main.session.ByteConverter;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class StorageSpaceReader extends GattTask
        implements Runnable {

    public StorageSpaceReader(BleCallback callback) {
        super(callback);
    }

    @Override protected StorageInfo executePlain() throws BleStatusException {
        long freeSpace = ByteConverter.toLong(readBytes(GattUuids.narrativeServiceUuid, GattUuids.freeSpaceUuid));
        long totalSpace = ByteConverter.toLong(readBytes(GattUuids.narrativeServiceUuid, GattUuids.totalSpaceUuid));
        // StorageInfo gets free space first and total space second, the same order on both paths.
        return new StorageInfo(freeSpace, totalSpace);
    }

    @Override protected StorageInfo executeEncrypted() throws BleStatusException {
        JsonCommand freeSpace = new JsonCommand("GetProperty", "name", "freeSpace");
        JsonCommand totalSpace = new JsonCommand("GetProperty", "name", "totalSpace");
        SequencedData freeSpaceResponse = sendCommand(freeSpace);
        SequencedData totalSpaceResponse = sendCommand(totalSpace);
        // Both values are taken as longs, so sizes beyond the int range still fit.
        long freeSpaceValue = freeSpaceResponse.getLongValue();
        long totalSpaceValue = totalSpaceResponse.getLongValue();
        return new StorageInfo(freeSpaceValue, totalSpaceValue);
    }
}
