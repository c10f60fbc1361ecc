/*
 * Fetches the device's full property set as a single string, using a GetProperties command and the
 * long-response exchange. It works only when a cipher is attached.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.crypto.SequencedData;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PropertiesTask extends GattTask implements Runnable {

	public PropertiesTask(BleCallback listener) {
		super(listener);
	}

	@Override
	protected Object executePlain() {
		return readPlainProperties();
	}

	@Override
	protected Object executeEncrypted() throws BleStatusException {
		return readProperties();
	}

	/**
	 * Throws a RuntimeException rather than a BleStatusException, so GattTask.run does not catch
	 * it and no listener callback is posted.
	 */
	protected String readPlainProperties() {
		throw new RuntimeException("Encrypted execution is required for this task");
	}

	protected String readProperties() throws BleStatusException {
		JsonCommand propertiesCommand = new JsonCommand("GetProperties");
		SequencedData propertiesResponseData = sendCommandForResponse(propertiesCommand);
		return propertiesResponseData.getDataString();
	}
}
