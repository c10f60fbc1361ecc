/*
 * Builds a BatteryStatus from two values read one after the other: the charge level and whether
 * external power is connected. Plain mode reads two characteristics; encrypted mode sends two
 * GetProperty commands.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.bluetooth.model.BatteryStatus;
import com.lanmetia.main.bluetooth.crypto.SequencedData;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PowerStatusTask extends GattTask implements Runnable {

	public PowerStatusTask(BleCallback listener) {
		super(listener);
	}

	@Override
	protected Object executePlain() throws BleStatusException {
		return readPlainStatus();
	}

	@Override
	protected Object executeEncrypted() throws BleStatusException {
		return readEncryptedStatus();
	}

	protected BatteryStatus readPlainStatus() throws BleStatusException {
		int batteryLevel = readIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
				GattUuids.batteryServiceUuid, GattUuids.batteryLevelUuid);
		// The level is read as an unsigned byte. Any power value above zero counts as connected,
		// so 1 gives true and 0 gives false.
		boolean connectedToPower = readIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
				GattUuids.narrativeServiceUuid, GattUuids.connectedToPowerUuid) > 0;
		return new BatteryStatus(batteryLevel, connectedToPower);
	}

	protected BatteryStatus readEncryptedStatus() throws BleStatusException {
		JsonCommand getLevelCommand = new JsonCommand("GetProperty", "name", "batteryStateOfCharge");
		JsonCommand connectedToPowerCommand = new JsonCommand("GetProperty", "name",
				"connectedToPower");

		// The two commands run in sequence, so the second carries a sequence number one higher
		// than the first. If the first fails, the second is never sent.
		SequencedData batteryResponse = sendCommand(getLevelCommand);
		int batteryLevel = batteryResponse.getIntValue();

		batteryResponse = sendCommand(connectedToPowerCommand);
		boolean connectedToPower = batteryResponse.getIntValue() > 0;

		return new BatteryStatus(batteryLevel, connectedToPower);
	}
}
