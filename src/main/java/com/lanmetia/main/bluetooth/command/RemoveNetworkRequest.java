/*
 * Tells the device to forget a stored Wi-Fi network identified by its SSID, and returns no value.
 * Both routes build the same RemoveNetwork JsonCommand carrying the SSID. The plain route writes
 * that command's JSON text to the second service's request characteristic, while the command route
 * hands the command object to sendEncryptedCommand.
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
public class RemoveNetworkRequest extends GattTask implements Runnable {
	private final UUID serviceUuid = GattUuids.narrativeSecondServiceUuid;
	private final UUID requestUuid = GattUuids.narrativeSecondRequestUuid;
	private String ssid;

    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return removeNetworkByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public RemoveNetworkRequest(String ssid, BleCallback callback) {
		super(callback);
		this.ssid = ssid;
	}

	protected Void releaseResponse() throws BleStatusException {
		// The SSID is Base64-encoded before it goes into the JSON, so names with quotes or
		// non-ASCII characters travel as plain ASCII inside the string value.
		JsonCommand command = new JsonCommand("RemoveNetwork", "ssid", Base64Utils.encode(ssid));
		writeString(command.toJsonString(), serviceUuid, requestUuid);
		return null;
	}

    protected Void removeNetworkByCommand() throws BleStatusException {
        JsonCommand command = new JsonCommand("RemoveNetwork", "ssid", Base64Utils.encode(ssid));
        sendEncryptedCommand(command);
        return null;
    }
}
