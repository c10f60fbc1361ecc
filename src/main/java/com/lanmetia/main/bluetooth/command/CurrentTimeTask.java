/*
 * Reads the device's current time as an unsigned 32-bit integer. With no cipher attached it reads
 * a characteristic directly; with a cipher, GattTask.run takes the encrypted path and sends a
 * GetProperty command instead. Either way the Integer returned becomes the value passed to
 * notifySuccess.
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

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CurrentTimeTask extends GattTask implements Runnable {

	public CurrentTimeTask(BleCallback listener) {
		super(listener);
	}

	@Override
	protected Object executePlain() throws BleStatusException {
		return readPlainTime();
	}

	@Override
	protected Object executeEncrypted() throws BleStatusException {
		return readEncryptedTime();
	}

	protected Integer readPlainTime() throws BleStatusException {
		return readIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, GattUuids.narrativeServiceUuid,
				GattUuids.currentTimeUuid);
	}

	/**
	 * The encrypted path fetches the reply through the chunked long-response exchange, not a
	 * single read. It then takes the integer from the decrypted SequencedData.
	 */
	protected Integer readEncryptedTime() throws BleStatusException {
		JsonCommand timeCommand = new JsonCommand("GetProperty", "name", "currentTime");
		SequencedData timeResponse = sendCommandForResponse(timeCommand);
		return timeResponse.getIntValue();
	}
}
