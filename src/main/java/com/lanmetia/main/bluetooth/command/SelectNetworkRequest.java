/*
 * Tells the device to switch to a stored Wi-Fi network given by SSID, and returns no value. Both
 * routes build a SelectNetwork JsonCommand with the SSID Base64-encoded, as RemoveNetworkRequest
 * does. The plain route writes the JSON text to the second service's request characteristic. The
 * command route passes the command object to sendEncryptedCommand, and nothing is read back on
 * either route.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.session.Base64Utils;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SelectNetworkRequest extends GattTask implements Runnable {
	private final UUID serviceUuid = GattUuids.narrativeSecondServiceUuid;
	private final UUID requestUuid = GattUuids.narrativeSecondRequestUuid;
	private String ssid;

    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return selectNetworkByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public SelectNetworkRequest(String ssid, BleCallback callback) {
		super(callback);
		this.ssid = ssid;
	}

	protected Void releaseResponse() throws BleStatusException {
		Base64Utils.encode(ssid);
		JsonCommand command = new JsonCommand("SelectNetwork", "ssid", Base64Utils.encode(ssid));
		writeString(command.toJsonString(), serviceUuid, requestUuid);
		return null;
	}

    protected Void selectNetworkByCommand() throws BleStatusException {
        JsonCommand command = new JsonCommand("SelectNetwork", "ssid", Base64Utils.encode(ssid));
        sendEncryptedCommand(command);
        return null;
    }
}
