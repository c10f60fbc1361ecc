/*
 * Renames the device and returns no value. The plain route writes the name string as it is to the
 * device-name characteristic of the second service. The command route sends a SetProperty command
 * naming deviceName, with the new name under "value", through sendEncryptedCommand.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SetDeviceNameRequest extends GattTask implements Runnable {
	private final UUID serviceUuid = GattUuids.narrativeSecondServiceUuid;
	private final UUID deviceNameUuid = GattUuids.deviceNameUuid;
	/**
	 * The name is stored unchanged from the constructor, and neither route trims, limits or
	 * encodes it before sending.
	 */
	private String deviceName;

    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return setDeviceNameByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public SetDeviceNameRequest(String deviceName, BleCallback callback) {
		super(callback);
		this.deviceName = deviceName;
	}

	protected Void releaseResponse() throws BleStatusException {
		writeString(deviceName, serviceUuid, deviceNameUuid);
		return null;
	}

    protected Void setDeviceNameByCommand() throws BleStatusException {
        JsonCommand command = new JsonCommand("SetProperty", "name", "deviceName");
        command.putString("value", deviceName);
        sendEncryptedCommand(command);
        return null;
    }
}
