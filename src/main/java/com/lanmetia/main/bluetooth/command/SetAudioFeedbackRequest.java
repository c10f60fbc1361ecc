/*
 * Turns the device's audio feedback on or off, and returns no value. The plain route writes the
 * flag to the audio-feedback characteristic of the main narrative service. The command route sends
 * a SetProperty command naming audioFeedbackEnabled, with the flag as a JSON boolean, through
 * sendEncryptedCommand.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SetAudioFeedbackRequest extends GattTask implements Runnable {
	private boolean enabled;

    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return setAudioFeedbackEnabledByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public SetAudioFeedbackRequest(boolean enabled, BleCallback callback) {
		super(callback);
		this.enabled = enabled;
	}

	protected Void releaseResponse() throws BleStatusException {
		// FORMAT_UINT8 stores the flag as a single unsigned byte, so true is written as 1 and
		// false as 0.
		writeFormattedValue(BluetoothGattCharacteristic.FORMAT_UINT8, (enabled ? 1 : 0), GattUuids.narrativeServiceUuid, GattUuids.audioFeedbackUuid);
		return null;
	}

    protected Void setAudioFeedbackEnabledByCommand() throws BleStatusException {
        JsonCommand command = new JsonCommand("SetProperty", "name", "audioFeedbackEnabled");
        command.putBoolean("value", enabled);
        sendEncryptedCommand(command);
        return null;
    }
}
