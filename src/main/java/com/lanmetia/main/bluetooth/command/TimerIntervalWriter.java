/*
 * Sets the device's timer action interval. It does this either as an unsigned 32-bit write to the
 * timer interval characteristic or as an encrypted SetProperty command named timerActionInterval.
 * The interval is captured at construction, and both paths return null.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class TimerIntervalWriter extends GattTask
        implements Runnable {

    /**
     * Target of the plain write; the encrypted path addresses the setting by name instead.
     */
    private final UUID serviceUuid = GattUuids.narrativeServiceUuid;
    private final UUID characteristicUuid = GattUuids.timerIntervalUuid;
    private int timerInterval;

    public TimerIntervalWriter(int timerInterval, BleCallback callback) {
        super(callback);
        this.timerInterval = timerInterval;
    }

    /**
     * No range check is made here before the int goes out as an unsigned 32-bit value.
     */
    @Override protected Void executePlain() throws BleStatusException {
        writeFormattedValue(BluetoothGattCharacteristic.FORMAT_UINT32,
                timerInterval, serviceUuid, characteristicUuid);
        return null;
    }

    @Override protected Void executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("SetProperty", "name", "timerActionInterval");
        command.putInt("value", timerInterval);
        sendEncryptedCommand(command);
        return null;
    }
}
