/*
 * Reads whether the device's automatic firmware upgrade flag is set. There are two routes: a
 * direct unsigned 8-bit read of a characteristic on the third service, or a GetProperty command
 * for automaticFirmwareUpgrade sent through sendCommand. Both routes turn the value into a Boolean
 * the same way.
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

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class AutomaticUpgradeReader extends GattTask
        implements Runnable {

    public AutomaticUpgradeReader(BleCallback callback) {
        super(callback);
    }

    @Override protected Boolean executePlain() throws BleStatusException {
        return readIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
                GattUuids.narrativeThirdServiceUuid, GattUuids.automaticUpgradeUuid) > 0;
    }

    /**
     * Any positive response value counts as enabled, and 0 gives false, the same rule the plain
     * read uses.
     */
    @Override protected Boolean executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("GetProperty", "name", "automaticFirmwareUpgrade");
        SequencedData response = sendCommand(command);
        return response.getIntValue() > 0;
    }
}
