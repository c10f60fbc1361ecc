/*
 * Reads the firmware revision string and wraps it in a NameHolder. The plain path reads the
 * firmware revision characteristic of the device information service. The encrypted path sends
 * GetProperty for firmwareRevision and takes the response's data string.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.bluetooth.model.NameHolder;
import com.lanmetia.main.bluetooth.crypto.SequencedData;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class FirmwareRevisionReader extends GattTask
        implements Runnable {

    public FirmwareRevisionReader(BleCallback callback) {
        super(callback);
    }

    @Override protected NameHolder executePlain() throws BleStatusException {
        String revision = readString(GattUuids.deviceInfoServiceUuid, GattUuids.firmwareRevisionUuid);
        return new NameHolder(revision);
    }

    /**
     * Both paths build the NameHolder from a plain string, so callers get the same type whichever
     * route ran.
     */
    @Override protected NameHolder executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("GetProperty", "name", "firmwareRevision");
        SequencedData response = sendCommand(command);
        return new NameHolder(response.getDataString());
    }
}
