/*
 * Reads the backend server value configured on the device as a string. Plain mode reads it from
 * its own characteristic; encrypted mode sends a GetProperty command for backendServer.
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
public class ServerUrlTask extends GattTask implements Runnable {

	public ServerUrlTask(BleCallback listener) {
		super(listener);
	}

	@Override
	protected Object executePlain() throws BleStatusException {
		return readPlainServerUrl();
	}

	@Override
	protected Object executeEncrypted() throws BleStatusException {
		return readEncryptedServerUrl();
	}

	protected String readPlainServerUrl() throws BleStatusException {
		return readString(GattUuids.narrativeThirdServiceUuid, GattUuids.backendServerUuid);
	}

	/**
	 * The reply comes from a single read of the response characteristic and is returned as
	 * decrypted text, with no further parsing.
	 */
	protected String readEncryptedServerUrl() throws BleStatusException {
		JsonCommand backendServerCommand = new JsonCommand("GetProperty", "name",
				"backendServer");
		SequencedData wifiNetworkResponseData = sendCommand(backendServerCommand);
		return wifiNetworkResponseData.getDataString();
	}
}
