/*
 * Writes a video quality setting string to the device. It goes either straight to the video
 * quality characteristic or inside an encrypted SetProperty command for videoQuality.
 * VideoQualityReader reads the same characteristic back.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class VideoQualityWriter extends GattTask
        implements Runnable {

    private final UUID serviceUuid = GattUuids.narrativeServiceUuid;
    private final UUID characteristicUuid = GattUuids.videoQualityUuid;
    private String videoQuality;

    public VideoQualityWriter(String videoQuality, BleCallback callback) {
        super(callback);
        this.videoQuality = videoQuality;
    }

    @Override protected Void executePlain() throws BleStatusException {
        // The plain path writes the string as given, with no JSON wrapping around it.
        writeString(videoQuality, serviceUuid, characteristicUuid);
        return null;
    }

    @Override protected Void executeEncrypted() throws BleStatusException {
        JsonCommand command = new JsonCommand("SetProperty", "name", "videoQuality");
        command.putString("value", videoQuality);
        sendEncryptedCommand(command);
        return null;
    }
}
