/*
 * Turns Wi-Fi location on or off, and the two paths use different command shapes. The plain path
 * sends SetWifiLocationEnabled with an enabled flag to the command characteristic. The encrypted
 * path sends SetProperty for wifiLocationEnabled with a value flag.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class WifiLocationWriter extends GattTask
        implements Runnable {

    private boolean wifiLocationEnabled;

    public WifiLocationWriter(boolean wifiLocationEnabled, BleCallback callback) {
        super(callback);
        this.wifiLocationEnabled = wifiLocationEnabled;
    }

    @Override protected Void executePlain() throws BleStatusException {
        JsonCommand command = new JsonCommand("SetWifiLocationEnabled");
        command.putBoolean("enabled", wifiLocationEnabled);
        // Only a write is made here; no reply is read back from the response characteristic.
        writeString(command.toJsonString(), GattUuids.narrativeServiceUuid, GattUuids.commandUuid);
        return null;
    }

    @Override protected Void executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("SetProperty", "name", "wifiLocationEnabled");
        command.putBoolean("value", wifiLocationEnabled);
        sendEncryptedCommand(command);
        return null;
    }
}
