/*
 * Asks the device whether Wi-Fi location is enabled. Here the plain path is a request and reply:
 * it writes a GetWifiLocationEnabled command to the command characteristic. It then reads an
 * unsigned 8-bit answer from the response characteristic.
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

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class WifiLocationReader extends GattTask
        implements Runnable {

    public WifiLocationReader(BleCallback callback) {
        super(callback);
    }

    @Override protected Boolean executePlain() throws BleStatusException {
        writeString("{\"command\": \"GetWifiLocationEnabled\"}",
                GattUuids.narrativeServiceUuid, GattUuids.commandUuid);
        // The read follows the write; a positive byte means enabled and 0 means disabled.
        return readIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
                GattUuids.narrativeServiceUuid, GattUuids.responseUuid) > 0;
    }

    @Override protected Boolean executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("GetProperty", "name", "wifiLocationEnabled");
        SequencedData response = sendCommand(command);
        return response.getIntValue() > 0;
    }
}
