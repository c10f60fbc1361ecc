/*
 * Holds a device's uuid, read once in the constructor from the required "uuid" key; a missing key
 * throws JSONException, so no Device exists without a uuid.
 */
package com.lanmetia.main.api.model;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for device instances.
 */
public class Device {

    public @NonNull final String uuid;

    public Device(JSONObject jDevice) throws JSONException {
        uuid = jDevice.getString("uuid");
    }

    @Override
    public String toString() {
        return "Device{" +
                "uuid='" + uuid + '\'' +
                '}';
    }
}
