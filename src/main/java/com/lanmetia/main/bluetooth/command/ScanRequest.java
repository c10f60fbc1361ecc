/*
 * Starts an active Wi-Fi scan on the device, waits, then fetches the networks it found and parses
 * them into a WifiNetworkList. The plain route uses the second service's request and response
 * characteristics as a paged transfer. After writing both commands, it reads the total length from
 * the request characteristic. It then repeatedly writes the current offset to the response
 * characteristic and reads the next text chunk. The command route sends the same two commands
 * through sendEncryptedCommand and sendCommandForResponse.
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
public class ScanRequest extends GattTask implements Runnable {
	private final String scanCommand = "{\"command\": \"Scan\",\"parameters\": {\"type\": \"active\"}}";
	private final String bssListCommand = "{\"command\": \"BSSs\"}";
	/**
	 * A fixed 10-second pause separates starting the scan from asking for results. Both routes
	 * block the calling thread for this long.
	 */
	private final int scanDelayMillis = 10000;

	private final UUID serviceUuid = GattUuids.narrativeSecondServiceUuid;
	private final UUID requestUuid = GattUuids.narrativeSecondRequestUuid;
	private final UUID responseUuid = GattUuids.narrativeSecondResponseUuid;

    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return scanByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public ScanRequest(BleCallback callback) {
		super(callback);
	}

	protected WifiNetworkList releaseResponse() throws BleStatusException {
		JsonCommand scanCommand = new JsonCommand("Scan", "type", "active");
		JsonCommand bssCommand = new JsonCommand("BSSs");

		writeString(scanCommand.toJsonString(), serviceUuid, requestUuid);
		sleepMillis(scanDelayMillis);
		writeString(bssCommand.toJsonString(), serviceUuid, requestUuid);
		int totalLength = readIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, serviceUuid, requestUuid);
		StringBuffer result = new StringBuffer();
		// Each pass asks for the chunk that starts at the current offset. For example, with
		// totalLength 300 and 120-character chunks, offsets 0, 120 and 240 are written, and the
		// loop ends at 360, which is at least 300.
		while (result.length() < totalLength) {
			writeFormattedValue(BluetoothGattCharacteristic.FORMAT_UINT32, result.length(), serviceUuid, responseUuid);
			String chunk = readString(serviceUuid, responseUuid);
			// An empty or null chunk would leave the offset unchanged and the loop would never
			// finish, so it ends the transfer with a BleStatusException of status 0.
			if (chunk == null || chunk.length() == 0) {
				throw new BleStatusException(0);
			}
			result.append(chunk);
		}
		
		return new WifiNetworkList(result.toString());
	}

    protected WifiNetworkList scanByCommand() throws BleStatusException {
        JsonCommand scanCommand = new JsonCommand("Scan", "type", "active");
        JsonCommand bssCommand = new JsonCommand("BSSs");

        sendEncryptedCommand(scanCommand);
        sleepMillis(scanDelayMillis);
        SequencedData response = sendCommandForResponse(bssCommand);
        return new WifiNetworkList(response.getDataString());
    }
}
