/*
 * Sends an access token to the device and returns no value. The plain route writes the raw token
 * string into the access-token characteristic of the third service. The command route wraps the
 * token in a SetProperty command naming accessToken, puts the token under "value", and sends it
 * through sendEncryptedCommand. Unlike the SSID requests, neither route Base64-encodes the token.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SetAccessTokenRequest extends GattTask implements Runnable {
	private final UUID serviceUuid = GattUuids.narrativeThirdServiceUuid;
	private final UUID accessTokenUuid = GattUuids.accessTokenUuid;
	private String accessToken;

    @Override
    protected Object executeEncrypted() throws BleStatusException {
        return setAccessTokenByCommand();
    }

    @Override
    protected Object executePlain() throws BleStatusException {
        return releaseResponse();
    }

	public SetAccessTokenRequest(String accessToken, BleCallback callback) {
		super(callback);
		this.accessToken = accessToken;
	}

	protected Void releaseResponse() throws BleStatusException {
		writeString(accessToken, serviceUuid, accessTokenUuid);
		return null;
	}

    protected Void setAccessTokenByCommand() throws BleStatusException {
        JsonCommand command = new JsonCommand("SetProperty", "name", "accessToken");
        command.putString("value", accessToken);
        sendEncryptedCommand(command);
        return null;
    }
}
