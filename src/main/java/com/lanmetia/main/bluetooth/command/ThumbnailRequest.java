/*
 * Fetches thumbnail image bytes from the device for a given event sequence number. The plain route
 * writes a Thumbnail command to the main service's request characteristic and reads the total byte
 * length back from that same characteristic. It then pages through the response characteristic,
 * writing the current offset and reading a chunk each time, until that length is reached. The
 * command route sends the same command through sendCommandForResponse and returns the reply's raw
 * bytes.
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

import java.io.ByteArrayOutputStream;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ThumbnailRequest extends GattTask implements Runnable {
	private final UUID serviceUuid = GattUuids.narrativeServiceUuid;
	private final UUID requestUuid = GattUuids.narrativeServiceRequestUuid;
	private final UUID responseUuid = GattUuids.narrativeServiceResponseUuid;

	/**
	 * This number is sent to the device as the maxEventSequenceNumber parameter of the Thumbnail
	 * command.
	 */
	private int sequenceNumber;

    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return readThumbnailByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public ThumbnailRequest(int sequenceNumber, BleCallback callback) {
		super(callback);
		this.sequenceNumber = sequenceNumber;
	}

	protected byte[] releaseResponse() throws BleStatusException {
		JsonCommand command = new JsonCommand("Thumbnail", "maxEventSequenceNumber", sequenceNumber);
		writeString(command.toJsonString(), serviceUuid, requestUuid);
		int totalLength = readIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, serviceUuid, requestUuid);
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		while (result.size() < totalLength) {
			writeFormattedValue(BluetoothGattCharacteristic.FORMAT_UINT32, result.size(), serviceUuid, responseUuid);
			byte[] chunk = readBytes(serviceUuid, responseUuid);
			// Each copy is capped at the bytes still missing, so a final chunk longer than needed
			// is cut. For example, with totalLength 500, 480 bytes already held and a 40-byte
			// chunk, only 20 bytes are kept.
			result.write(chunk, 0, Math.min(chunk.length, totalLength - result.size()));
		}

		return result.toByteArray();
	}

    protected byte[] readThumbnailByCommand() throws BleStatusException {
        JsonCommand command = new JsonCommand("Thumbnail", "maxEventSequenceNumber", sequenceNumber);
        SequencedData response = sendCommandForResponse(command);
        return response.getData();
    }
}
