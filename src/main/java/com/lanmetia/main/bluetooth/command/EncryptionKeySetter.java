/*
 * Hands the cipher's key bytes to the device and checks that the device accepted them. Only the
 * encrypted path does work: it writes the keys, then reads an unsigned 8-bit status back from the
 * same characteristic. It returns that status, which can only be GATT_SUCCESS, because any other
 * result from either step throws BleStatusException.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class EncryptionKeySetter extends GattTask
        implements Runnable {
    public EncryptionKeySetter(BleCallback callback) {
        super(callback);
    }

    /**
     * Calling the plain path throws an unchecked RuntimeException naming the class, not a
     * BleStatusException.
     */
    @Override protected Integer executePlain() {
        throw new RuntimeException(String.valueOf(getClass()) + " requires encrypted execution");
    }

    @Override protected Integer executeEncrypted() throws BleStatusException {
        // Write the keys first, then read back the status the device reports
        int result = writeBytes(cipher.getKeyBytes(), GattUuids.narrativeFourthServiceUuid,
                GattUuids.narrativeFourthThreeUuid);
        // A failed write status stops the task before the read-back. The status is logged, but
        // the thrown exception always carries 0.
        if (result != BluetoothGatt.GATT_SUCCESS) {
            Timber.d("Setting encryption keys failed with status %d", result);
            throw new BleStatusException(0);
        }
        // The status comes from the characteristic just written, so the device's own result is
        // checked after the write itself succeeded.
        result = readIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
                GattUuids.narrativeFourthServiceUuid, GattUuids.narrativeFourthThreeUuid);
        if (result != BluetoothGatt.GATT_SUCCESS) {
            Timber.d("Encryption key setter failed with status %d (%s)", result,
                    GattUuids.STATUS_NAMES[result]);
            throw new BleStatusException(0);
        }
        return result;
    }
}
