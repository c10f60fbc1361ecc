/*
 * Enables or disables automatic firmware upgrades on the device, and returns no value. On the
 * plain route, the flag goes out as a single unsigned byte, 1 for true and 0 for false, to the
 * automaticFirmwareUpgrade characteristic of the third service. On the command route, it becomes a
 * SetProperty command naming automaticFirmwareUpgrade whose "value" is a JSON boolean, sent
 * through sendEncryptedCommand.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SetAutomaticFirmwareUpgradeRequest extends GattTask implements Runnable {
	private boolean enabled;

    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return setAutomaticFirmwareUpgradeByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public SetAutomaticFirmwareUpgradeRequest(boolean enabled, BleCallback callback) {
		super(callback);
		this.enabled = enabled;
	}

	protected Void releaseResponse() throws BleStatusException {
		writeFormattedValue(BluetoothGattCharacteristic.FORMAT_UINT8, (enabled ? 1 : 0), GattUuids.narrativeThirdServiceUuid, GattUuids.automaticFirmwareUpgradeUuid);
		return null;
	}

    protected Void setAutomaticFirmwareUpgradeByCommand() throws BleStatusException {
        JsonCommand command = new JsonCommand("SetProperty", "name", "automaticFirmwareUpgrade");
        command.putBoolean("value", enabled);
        sendEncryptedCommand(command);
        return null;
    }
}
