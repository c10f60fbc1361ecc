/*
 * Sends a Wi-Fi network definition to the device. Both paths share buildAddNetworkCommand, so the
 * payload is the same either way. The plain path writes its JSON text to the add-network
 * characteristic on the second service, and the encrypted path passes the command to
 * sendEncryptedCommand.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.session.Base64Utils;

import java.util.UUID;

import org.json.JSONArray;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class WifiNetworkAdder extends GattTask
        implements Runnable {

    private final UUID serviceUuid = GattUuids.narrativeSecondServiceUuid;
    private final UUID characteristicUuid = GattUuids.addNetworkUuid;
    private String ssid;
    private String password;
    private boolean scanSsid;

    public WifiNetworkAdder(String ssid, String password, boolean scanSsid, BleCallback callback) {
        super(callback);
        this.ssid = ssid;
        this.password = password;
        this.scanSsid = scanSsid;
    }

    @Override protected Void executePlain() throws BleStatusException {
        String command = buildAddNetworkCommand().toJsonString();
        writeString(command, serviceUuid, characteristicUuid);
        return null;
    }

    @Override protected Void executeEncrypted() throws BleStatusException {
        sendEncryptedCommand(buildAddNetworkCommand());
        return null;
    }

    /**
     * Only the SSID goes through Base64Utils.encode; the password is sent as given. Example: an
     * empty or null password with scanSsid true gives ssid, scanSSID 1 and keyMgmt [NONE], and no
     * psk.
     */
    private JsonCommand buildAddNetworkCommand() {
        String encodedSsid = Base64Utils.encode(this.ssid);
        JsonCommand command = new JsonCommand("AddNetwork");
        command.putString("ssid", encodedSsid);
        if (scanSsid) {
            command.putInt("scanSSID", 1);
        }

        // TextUtils.isEmpty treats null and the empty string alike, so both select the keyMgmt
        // NONE branch.
        if (TextUtils.isEmpty(password)) {
            JSONArray keyManagement = new JSONArray();
            keyManagement.put("NONE");
            command.putArray("keyMgmt", keyManagement);
        } else {
            command.putString("psk", password);
        }

        return command;
    }
}
