/*
 * Reads the video quality setting as text wrapped in OptionalText. The plain path reads the video
 * quality characteristic as a string. The encrypted path sends GetProperty for videoQuality and
 * uses the response's data string.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.bluetooth.model.OptionalText;
import com.lanmetia.main.bluetooth.crypto.SequencedData;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class VideoQualityReader extends GattTask
        implements Runnable {

    public VideoQualityReader(BleCallback callback) {
        super(callback);
    }

    /**
     * The string is wrapped as read, with no parsing or checking of its content.
     */
    @Override protected OptionalText executePlain() throws BleStatusException {
        String value = readString(GattUuids.narrativeServiceUuid, GattUuids.videoQualityUuid);
        return new OptionalText(value);
    }

    @Override protected OptionalText executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("GetProperty", "name", "videoQuality");
        SequencedData response = sendCommand(command);
        return new OptionalText(response.getDataString());
    }
}
