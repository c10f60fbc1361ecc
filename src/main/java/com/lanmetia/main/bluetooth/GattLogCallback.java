/*
 * Logs each BLE GATT callback event at debug level through Timber, calling the base implementation
 * first in every override. Integer arguments such as status, new connection state, RSSI and MTU
 * are printed as raw numbers. Characteristics and descriptors are identified only by their UUID,
 * never by their values.
 */
package com.lanmetia.main.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;

import timber.log.Timber;

/**
 * Simple Bluetooth GATT callback to just log the results
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattLogCallback extends BluetoothGattCallback {
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        // status is the result of the operation and newState is the connection state reached; both
        // are printed as plain integers.
        Timber.d("Service onConnectionStateChange: %s, %d, %d", gatt.toString(), status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        // Prints the whole discovered service list through its toString.
        Timber.d("Service onServicesDiscovered: %s, %d %s", gatt.toString(), status, gatt.getServices());
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                              BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);

        // Only the UUID is logged; the characteristic value that was read is not.
        Timber.d("Service onCharacteristicRead: %s, %s, %d", gatt.toString(), characteristic.getUuid().toString(), status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                               BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        Timber.d("Service onCharacteristicWrite: %s, %s, %d", gatt.toString(), characteristic.getUuid().toString(), status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                 BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // Notifications carry no status argument, so only the connection and the UUID are logged.
        Timber.d("Service onCharacteristicChanged: %s, %s", gatt.toString(), characteristic.getUuid().toString());
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt,
                          BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);

        // Descriptors are logged the same way as characteristics, by UUID and status.
        Timber.d("Service onDescriptorRead: %s, %s, %d", gatt.toString(), descriptor.getUuid().toString(), status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                           BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        Timber.d("Service onDescriptorWrite: %s, %s, %d", gatt.toString(), descriptor.getUuid().toString(), status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);

        Timber.d("Service onReliableWriteCompleted: %s, %d", gatt.toString(), status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);

        // The format logs rssi before status, matching the parameter order.
        Timber.d("Service onReadRemoteRssi: %s, %d, %d", gatt.toString(), rssi, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);

        // mtu is the value reported together with this status, logged as the first number after
        // the connection.
        Timber.d("Service onMtuChanged: %s, %d, %d", gatt.toString(), mtu, status);
    }
}
