/*
 * Reports whether the uploader is enabled. It reads an unsigned 8-bit value from the third
 * service's uploader characteristic, or sends GetProperty for uploaderEnabled on the encrypted
 * path.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.bluetooth.crypto.SequencedData;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class UploaderEnabledReader extends GattTask
        implements Runnable {

    public UploaderEnabledReader(BleCallback callback) {
        super(callback);
    }

    /**
     * UploaderEnabledWriter's plain path stores 1 for true and 0 for false in this characteristic;
     * any positive byte reads back as true.
     */
    @Override protected Boolean executePlain() throws BleStatusException {
        return readIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
                GattUuids.narrativeThirdServiceUuid, GattUuids.uploaderEnabledUuid) > 0;
    }

    @Override protected Boolean executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("GetProperty", "name", "uploaderEnabled");
        SequencedData response = sendCommand(command);
        return response.getIntValue() > 0;
    }
}
