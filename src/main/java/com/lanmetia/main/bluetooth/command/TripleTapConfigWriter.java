/*
 * Sets which action the button's triple tap triggers. The stored action number is turned into a
 * name by TapActionFormat.tapActionName. That name is then sent as the onTripleTap parameter of a
 * ConfigureActions command.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import com.lanmetia.main.format.TapActionFormat;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class TripleTapConfigWriter extends GattTask
        implements Runnable {

    private int tripleTapAction;

    public TripleTapConfigWriter(int tripleTapAction, BleCallback callback) {
        super(callback);
        this.tripleTapAction = tripleTapAction;
    }

    /**
     * The plain path assembles the JSON text by string concatenation and writes it to the command
     * characteristic, rather than building a JsonCommand.
     */
    @Override protected Void executePlain() throws BleStatusException {
        String commandStr = "{ \"command\": \"ConfigureActions\",\"parameters\": {\"onTripleTap\": \""
                + TapActionFormat.tapActionName(tripleTapAction)
                + "\"}}";

        writeString(commandStr, GattUuids.narrativeServiceUuid, GattUuids.commandUuid);

        return null;
    }

    @Override protected Void executeEncrypted() throws BleStatusException {
        String value = TapActionFormat.tapActionName(tripleTapAction);
        // Here onTripleTap and the name are passed as the JsonCommand's parameter key and value.
        JsonCommand command = new JsonCommand("ConfigureActions", "onTripleTap", value);
        sendEncryptedCommand(command);
        return null;
    }
}
