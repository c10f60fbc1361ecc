/*
 * Asks the device to reset to factory state by sending a FactoryReset command. In plain mode the
 * command is written as a JSON string to the reset characteristic; with a cipher attached it is
 * sent encrypted. No reply is read, and success is reported as null.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FactoryResetTask extends GattTask implements Runnable {

	/**
	 * Both UUIDs are fixed in the constructor and used only by the plain path.
	 * sendEncryptedCommand always writes to its own command characteristic instead.
	 */
	private final UUID resetServiceUuid;

	private final UUID resetCharacteristicUuid;

	public FactoryResetTask(BleCallback listener) {
		super(listener);
		this.resetServiceUuid = GattUuids.narrativeServiceUuid;
		this.resetCharacteristicUuid = GattUuids.factoryResetUuid;
	}

	@Override
	protected Object executePlain() throws BleStatusException {
		return performPlainFactoryReset();
	}

	@Override
	protected Object executeEncrypted() throws BleStatusException {
		return performEncryptedFactoryReset();
	}

	protected Void performPlainFactoryReset() throws BleStatusException {
		String command = new JsonCommand("FactoryReset").toJsonString();
		writeString(command, resetServiceUuid, resetCharacteristicUuid);
		return null;
	}

	protected Void performEncryptedFactoryReset()
			throws BleStatusException {
		JsonCommand factoryResetCommand = new JsonCommand("FactoryReset");
		sendEncryptedCommand(factoryResetCommand);
		return null;
	}
}
