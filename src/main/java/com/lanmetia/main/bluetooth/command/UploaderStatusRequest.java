/*
 * Asks the device for the state of its uploader and parses the reply into an UploadProgressParser.
 * The plain route writes a GetUploaderStatus command to the third service's uploader-status
 * request characteristic and reads the total reply length back from it. It then pages through the
 * uploader-status response characteristic, writing the current character offset and appending each
 * string it reads. The command route sends the same command through sendCommand and parses the
 * reply's text.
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
import com.lanmetia.main.bluetooth.model.UploadProgressParser;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UploaderStatusRequest extends GattTask implements Runnable {
	private final UUID serviceUuid = GattUuids.narrativeThirdServiceUuid;
	private final UUID requestUuid = GattUuids.uploaderStatusRequestUuid;
	private final UUID responseUuid = GattUuids.uploaderStatusResponseUuid;

    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return readUploaderStatusByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public UploaderStatusRequest(BleCallback callback) {
		super(callback);
	}

	protected UploadProgressParser releaseResponse() throws BleStatusException {
		JsonCommand command = new JsonCommand("GetUploaderStatus");
		writeString(command.toJsonString(), serviceUuid, requestUuid);
		int totalLength = readIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, serviceUuid, requestUuid);
		StringBuffer result = new StringBuffer();
		// The loop stops once at least totalLength characters have been gathered. For example, a
		// length of 250 read in 100-character chunks takes three rounds, at offsets 0, 100 and
		// 200.
		while (result.length() < totalLength) {
			writeFormattedValue(BluetoothGattCharacteristic.FORMAT_UINT32, result.length(), serviceUuid, responseUuid);
			result.append(readString(serviceUuid, responseUuid));
		}

		return new UploadProgressParser(result.toString());
	}

    protected UploadProgressParser readUploaderStatusByCommand() throws BleStatusException {
        JsonCommand command = new JsonCommand("GetUploaderStatus");
        SequencedData response = sendCommand(command);
        return new UploadProgressParser(response.getDataString());
    }
}
