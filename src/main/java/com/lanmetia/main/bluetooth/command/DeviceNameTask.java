/*
 * Reads the device name as a string. In plain mode it reads from the generic access service; in
 * encrypted mode it sends a GetProperty command for deviceName.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.crypto.SequencedData;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceNameTask extends GattTask implements Runnable {

	public DeviceNameTask(BleCallback listener) {
		super(listener);
	}

	@Override
	protected Object executePlain() throws BleStatusException {
		return readPlainDeviceName();
	}

	@Override
	protected Object executeEncrypted() throws BleStatusException {
		return readEncryptedDeviceName();
	}

	protected String readPlainDeviceName() throws BleStatusException {
		return readString(GattUuids.genericAccessServiceUuid, GattUuids.deviceNameUuid);
	}

	/**
	 * The reply is fetched with sendCommand, which does a single read of the response
	 * characteristic rather than the chunked long read. The decrypted data is then returned as
	 * text.
	 */
	protected String readEncryptedDeviceName() throws BleStatusException {
		JsonCommand deviceNameCommand = new JsonCommand("GetProperty", "name", "deviceName");
		SequencedData deviceNameResponseData = sendCommand(deviceNameCommand);
		return deviceNameResponseData.getDataString();
	}
}
