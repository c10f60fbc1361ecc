/*
 * Reads the device's wifiNetwork value, which arrives Base64-encoded on both paths. Each path
 * decodes it with Base64Utils before returning the string.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.crypto.SequencedData;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.session.Base64Utils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WifiNetworkTask extends GattTask implements Runnable {

	public WifiNetworkTask(BleCallback listener) {
		super(listener);
	}

	@Override
	protected Object executePlain() throws BleStatusException {
		return readPlainWifiNetwork();
	}

	@Override
	protected Object executeEncrypted() throws BleStatusException {
		return readEncryptedWifiNetwork();
	}

	/**
	 * Plain mode takes the encoded text from a single characteristic read, then decodes it.
	 */
	protected String readPlainWifiNetwork() throws BleStatusException {
		String encodedValue = readString(GattUuids.narrativeSecondServiceUuid,
				GattUuids.wifiNetworkUuid);
		return Base64Utils.decode(encodedValue);
	}

	/**
	 * Encrypted mode uses the long-response exchange, so a value too long for one characteristic
	 * read is gathered in chunks before decoding.
	 */
	protected String readEncryptedWifiNetwork()
			throws BleStatusException {
		JsonCommand wifiNetworkCommand = new JsonCommand("GetProperty", "name", "wifiNetwork");
		SequencedData wifiNetworkResponseData = sendCommandForResponse(wifiNetworkCommand);
		String encodedValue = wifiNetworkResponseData.getDataString();
		return Base64Utils.decode(encodedValue);
	}
}
