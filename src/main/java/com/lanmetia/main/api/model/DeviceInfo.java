/*
 * Builds device info from JSON in fromJson, which requires "uuid", "serial_number" and a nested
 * "firmware" object. The firmware object is handed to FirmwareUpdate.fromJson, so a missing key
 * there also aborts with JSONException. Of the parsed fields, only the firmware has a getter.
 */
package com.lanmetia.main.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for device info, with "uuid", "serial_number" and a "firmware" object.
 */
public class DeviceInfo {

    private String uuid;
    private String serialNumber;
    private FirmwareUpdate firmware;

    public static DeviceInfo fromJson(JSONObject object) throws JSONException {
        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.setUuid(object.getString("uuid"));
        deviceInfo.setSerialNumber(object.getString("serial_number"));
        deviceInfo.setFirmware(FirmwareUpdate.fromJson(object.getJSONObject("firmware")));

        return deviceInfo;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public FirmwareUpdate getFirmware() {
        return firmware;
    }

    public void setFirmware(FirmwareUpdate firmware) {
        this.firmware = firmware;
    }
}
