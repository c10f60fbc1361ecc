/*
 * Reports whether audio feedback is enabled on the device. It reads an unsigned 8-bit
 * characteristic on the main service, or sends GetProperty for audioFeedbackEnabled on the
 * encrypted path.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.bluetooth.crypto.SequencedData;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class ReadAudioFeedbackEnabled extends GattTask
        implements Runnable {

    public ReadAudioFeedbackEnabled(BleCallback callback) {
        super(callback);
    }

    /**
     * Any value above 0 means enabled, so a stored 1 or 255 both give true and 0 gives false.
     */
    @Override protected Boolean executePlain() throws BleStatusException {
        return readIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
                GattUuids.narrativeServiceUuid, GattUuids.audioFeedbackUuid) > 0;
    }

    /**
     * The response int is judged by the same above-zero rule.
     */
    @Override protected Boolean executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("GetProperty", "name", "audioFeedbackEnabled");
        SequencedData response = sendCommand(command);
        return response.getIntValue() > 0;
    }
}
