/*
 * Sets what the device does on a double tap, and returns no value. The integer action is first
 * turned into a name by TapActionFormat.tapActionName, then sent in a ConfigureActions command
 * with that name under onDoubleTap. The plain route writes the JSON text to the main service's
 * request characteristic, while the command route passes the command to sendEncryptedCommand.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.format.TapActionFormat;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SetDoubleTapActionRequest extends GattTask implements Runnable {
	/**
	 * This is a numeric code as understood by TapActionFormat, and it is mapped to a name only
	 * when the request runs, not at construction.
	 */
	private int action;

    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return setDoubleTapActionByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public SetDoubleTapActionRequest(int action, BleCallback callback) {
		super(callback);
		this.action = action;
	}

	protected Void releaseResponse() throws BleStatusException {
		String actionName = TapActionFormat.tapActionName(action);
		JsonCommand command = new JsonCommand("ConfigureActions", "onDoubleTap", actionName);
		writeString(command.toJsonString(), GattUuids.narrativeServiceUuid, GattUuids.narrativeServiceRequestUuid);
		return null;
	}

    protected Void setDoubleTapActionByCommand() throws BleStatusException {
        String actionName = TapActionFormat.tapActionName(action);
        JsonCommand command = new JsonCommand("ConfigureActions", "onDoubleTap", actionName);
        sendEncryptedCommand(command);
        return null;
    }
}
