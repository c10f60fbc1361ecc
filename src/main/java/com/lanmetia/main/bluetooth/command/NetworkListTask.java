/*
 * Fetches the list of Wi-Fi networks the device reports and parses it into a WifiNetworkList. In
 * plain mode it writes a Networks command to the count characteristic, then reads back the total
 * string length from that same characteristic. It then pulls the text piece by piece from the data
 * characteristic, writing each offset before reading. In encrypted mode the same command goes
 * through GattTask's long-response exchange.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.crypto.SequencedData;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.bluetooth.model.WifiNetworkList;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NetworkListTask extends GattTask implements Runnable {

	/**
	 * The service, count and data UUIDs are fixed in the constructor and used only by the plain
	 * path.
	 */
	private final UUID serviceUuid;

	private final UUID countUuid;

	private final UUID dataUuid;

	public NetworkListTask(BleCallback listener) {
		super(listener);
		this.serviceUuid = GattUuids.narrativeSecondServiceUuid;
		this.countUuid = GattUuids.narrativeNetworkCountUuid;
		this.dataUuid = GattUuids.narrativeNetworkDataUuid;
	}

	@Override
	protected Object executePlain() throws BleStatusException {
		return readPlainNetworkList();
	}

	@Override
	protected Object executeEncrypted() throws BleStatusException {
		return readEncryptedNetworkList();
	}

	protected WifiNetworkList readPlainNetworkList() throws BleStatusException {
		String command = new JsonCommand("Networks").toJsonString();
		writeString(command, serviceUuid, countUuid);

		int networksStringLength = readIntValue(BluetoothGattCharacteristic.FORMAT_UINT32,
				serviceUuid, countUuid);
		StringBuffer networksStringBuffer = new StringBuffer();
		// The buffer's current length serves as the next offset. For example, with a total of 50
		// and 20-character parts, offsets 0, 20 and 40 are requested. A null or empty part throws
		// status 0, so the loop cannot spin when the device stops sending.
		while (networksStringBuffer.length() < networksStringLength) {
			writeFormattedValue(BluetoothGattCharacteristic.FORMAT_UINT32,
					networksStringBuffer.length(), serviceUuid, dataUuid);
			String networksStringPart = readString(serviceUuid, dataUuid);
			if (networksStringPart == null || networksStringPart.isEmpty()) {
				throw new BleStatusException(0);
			}
			networksStringBuffer.append(networksStringPart);
		}

		return new WifiNetworkList(networksStringBuffer.toString());
	}

	protected WifiNetworkList readEncryptedNetworkList() throws BleStatusException {
		JsonCommand networksCommand = new JsonCommand("Networks");
		SequencedData networksResponseData = sendCommandForResponse(networksCommand);
		return new WifiNetworkList(networksResponseData.getDataString());
	}
}
