/*
 * Stores a camera action video duration on the device. It either writes the value as an unsigned
 * 32-bit number to its characteristic or sends an encrypted SetProperty command for
 * cameraActionVideoDuration. The value is fixed at construction, and neither path returns a
 * result.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class CameraVideoDurationWriter extends GattTask
        implements Runnable {

    /**
     * Service and characteristic used by the plain write; the encrypted path names the setting
     * instead.
     */
    private final UUID serviceUuid = GattUuids.narrativeServiceUuid;
    private final UUID characteristicUuid = GattUuids.cameraVideoDurationUuid;
    private int cameraVideoDuration;

    public CameraVideoDurationWriter(int cameraVideoDuration, BleCallback callback) {
        super(callback);
        this.cameraVideoDuration = cameraVideoDuration;
    }

    @Override protected Void executePlain() throws BleStatusException {
        writeFormattedValue(BluetoothGattCharacteristic.FORMAT_UINT32,
                cameraVideoDuration, serviceUuid, characteristicUuid);
        return null;
    }

    /**
     * The duration goes out as an int under the value key, beside the property name.
     */
    @Override protected Void executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("SetProperty", "name", "cameraActionVideoDuration");
        command.putInt("value", cameraVideoDuration);
        sendEncryptedCommand(command);
        return null;
    }
}
