/*
 * Turns the uploader on or off on the device. The plain path writes the flag to the same
 * third-service characteristic that UploaderEnabledReader reads. The encrypted path sends
 * SetProperty for uploaderEnabled.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class UploaderEnabledWriter extends GattTask
        implements Runnable {

    private boolean uploaderEnabled;

    public UploaderEnabledWriter(boolean uploaderEnabled, BleCallback callback) {
        super(callback);
        this.uploaderEnabled = uploaderEnabled;
    }

    @Override protected Void executePlain() throws BleStatusException {
        // The boolean is stored as one unsigned byte: true becomes 1 and false becomes 0.
        writeFormattedValue(BluetoothGattCharacteristic.FORMAT_UINT8, uploaderEnabled ? 1 : 0,
                GattUuids.narrativeThirdServiceUuid, GattUuids.uploaderEnabledUuid);
        return null;
    }

    @Override protected Void executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("SetProperty", "name", "uploaderEnabled");
        // The encrypted command carries a JSON boolean rather than the 1/0 byte.
        command.putBoolean("value", uploaderEnabled);
        sendEncryptedCommand(command);
        return null;
    }
}
