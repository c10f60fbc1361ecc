/*
 * Reads the device's serial number as a string. Plain mode reads it from the device information
 * service; encrypted mode sends a GetProperty command for serialNumber.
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
public class SerialNumberTask extends GattTask implements Runnable {

	public SerialNumberTask(BleCallback listener) {
		super(listener);
	}

	@Override
	protected Object executePlain() throws BleStatusException {
		return readPlainSerialNumber();
	}

	@Override
	protected Object executeEncrypted() throws BleStatusException {
		return readEncryptedSerialNumber();
	}

	protected String readPlainSerialNumber() throws BleStatusException {
		return readString(GattUuids.deviceInfoServiceUuid, GattUuids.serialNumberUuid);
	}

	/**
	 * Uses the single-read reply of sendCommand and returns its decrypted data as text. Any read
	 * or decrypt failure surfaces as a BleStatusException, which GattTask.run reports.
	 */
	protected String readEncryptedSerialNumber() throws BleStatusException {
		JsonCommand serialNumberCommand = new JsonCommand("GetProperty", "name", "serialNumber");
		SequencedData serialNumberResponseData = sendCommand(serialNumberCommand);
		return serialNumberResponseData.getDataString();
	}
}
