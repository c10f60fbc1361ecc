/*
 * Reads the device's Wi-Fi state as a string and wraps it in WifiState. The plain path reads the
 * Wi-Fi state characteristic on the second service. The encrypted path sends GetProperty for
 * wifiState and uses the response's data string.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.bluetooth.model.WifiState;
import com.lanmetia.main.bluetooth.crypto.SequencedData;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class WifiStateReader extends GattTask
        implements Runnable {

    public WifiStateReader(BleCallback callback) {
        super(callback);
    }

    @Override protected WifiState executePlain() throws BleStatusException {
        String value = readString(GattUuids.narrativeSecondServiceUuid, GattUuids.wifiStateUuid);
        return new WifiState(value);
    }

    /**
     * WifiState receives the text as returned, with no parsing done in this class.
     */
    @Override protected WifiState executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("GetProperty", "name", "wifiState");
        SequencedData response = sendCommand(command);
        return new WifiState(response.getDataString());
    }
}
