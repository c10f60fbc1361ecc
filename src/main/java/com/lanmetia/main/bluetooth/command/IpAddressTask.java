/*
 * Reads the device's IP address list as a string. Plain mode reads one characteristic; encrypted
 * mode sends a GetProperty command for ipAddresses.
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
public class IpAddressTask extends GattTask implements Runnable {

	public IpAddressTask(BleCallback listener) {
		super(listener);
	}

	@Override
	protected Object executePlain() throws BleStatusException {
		return readPlainIpAddresses();
	}

	@Override
	protected Object executeEncrypted() throws BleStatusException {
		return readEncryptedIpAddresses();
	}

	protected String readPlainIpAddresses() throws BleStatusException {
		return readString(GattUuids.narrativeSecondServiceUuid, GattUuids.ipAddressesUuid);
	}

	/**
	 * The reply comes from a single read of the response characteristic via sendCommand. Its
	 * decrypted data is returned as text without further parsing.
	 */
	protected String readEncryptedIpAddresses() throws BleStatusException {
		JsonCommand deviceNameCommand = new JsonCommand("GetProperty", "name", "ipAddresses");
		SequencedData deviceNameResponseData = sendCommand(deviceNameCommand);
		return deviceNameResponseData.getDataString();
	}
}
