/*
 * Reads the device's timer action interval as an Integer. The plain route reads it as an unsigned
 * 32-bit value from the timer-interval characteristic of the main service. The command route sends
 * a GetProperty command naming timerActionInterval and takes the integer value of the reply.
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
public class TimerIntervalRequest extends GattTask implements Runnable {
    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return readTimerIntervalByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public TimerIntervalRequest(BleCallback callback) {
		super(callback);
	}

	protected Integer releaseResponse() throws BleStatusException {
		return readIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, GattUuids.narrativeServiceUuid, GattUuids.timerIntervalUuid);
	}

    protected Integer readTimerIntervalByCommand() throws BleStatusException {
        JsonCommand command = new JsonCommand("GetProperty", "name", "timerActionInterval");
        // This route uses sendCommand rather than sendCommandForResponse, and it reads the reply
        // with getIntValue rather than as text.
        SequencedData response = sendCommand(command);
        return response.getIntValue();
    }
}
