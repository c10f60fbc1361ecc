/*
 * Reads the device's hardware revision string and wraps it in a LabelHolder, by one of two routes
 * that return the same type. The plain route reads the hardware revision characteristic of the
 * device information service directly. The command route sends a GetProperty JsonCommand naming
 * hardwareRevision through sendCommandForResponse and keeps only the reply payload as text.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.crypto.SequencedData;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.bluetooth.model.LabelHolder;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HardwareRevisionRequest extends GattTask implements Runnable {
    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return readHardwareRevisionByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public HardwareRevisionRequest(BleCallback callback) {
		super(callback);
	}

	protected LabelHolder releaseResponse() throws BleStatusException {
		String response = readString(GattUuids.deviceInfoServiceUuid, GattUuids.hardwareRevisionUuid);
		return new LabelHolder(response);
	}

    protected LabelHolder readHardwareRevisionByCommand() throws BleStatusException {
        JsonCommand command = new JsonCommand("GetProperty", "name", "hardwareRevision");
        SequencedData result = sendCommandForResponse(command);
        return new LabelHolder(result.getDataString());
    }
}
