/*
 * Fetches the button tap configuration together with the video duration and combines them into
 * TapActions. The plain path writes a GetConfiguredActions command, reads the JSON reply from the
 * response characteristic, then reads the duration characteristic. The encrypted path sends two
 * commands in turn. Either way TapActions.parse receives the JSON and the duration.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.bluetooth.button.TapActions;
import com.lanmetia.main.bluetooth.crypto.SequencedData;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class ConfiguredActionsReader extends GattTask
        implements Runnable {

    public ConfiguredActionsReader(BleCallback callback) {
        super(callback);
    }

    /**
     * Order matters here: the response characteristic is read only after the GetConfiguredActions
     * command has been written to the command characteristic.
     */
    @Override protected TapActions executePlain() throws BleStatusException {
        writeString(new JsonCommand("GetConfiguredActions").toJsonString(),
                GattUuids.narrativeServiceUuid, GattUuids.commandUuid);

        String json = readString(GattUuids.narrativeServiceUuid, GattUuids.responseUuid);
        int duration = readIntValue(BluetoothGattCharacteristic.FORMAT_UINT32,
                GattUuids.narrativeServiceUuid, GattUuids.cameraVideoDurationUuid);
        return TapActions.parse(json, duration);
    }

    @Override protected TapActions executeEncrypted() throws BleStatusException {
        JsonCommand configuredActions = new JsonCommand("GetConfiguredActions");
        JsonCommand videoDuration = new JsonCommand("GetProperty", "name",
                "cameraActionVideoDuration");

        SequencedData configuredActionsResponse = sendCommand(configuredActions);
        SequencedData videoDurationResponse = sendCommand(videoDuration);

        String json = configuredActionsResponse.getDataString();
        // The duration only shows through getVideoDuration for actions whose type is 3; every
        // other type reports 0.
        int duration = videoDurationResponse.getIntValue();
        return TapActions.parse(json, duration);
    }
}
