/*
 * Registers a camera with an authenticated POST to cameras/, sending its serial number and
 * hardware revision together with fixed model fields in a JSON body.
 */
package com.lanmetia.main.api2;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a camera by serial number. The listener receives response.statusCode, not a parsed body.
 */
public class RegisterCameraRequest extends ApiRequest {
    private String hardwareRevision;
    private String serialNumber;

    public RegisterCameraRequest(String serialNumber, String hardwareRevision, com.android.volley.Response.Listener listener,
                                 com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.POST, 2, "cameras/", listener, errorListener);
        this.hardwareRevision = hardwareRevision;
        this.serialNumber = serialNumber;
        // Replaces the base policy: the first timeout is 3 s and 5 retries are allowed, and
        // multiplier 1 doubles the timeout on each retry, so the attempts wait 3, 6, 12, 24, 48
        // and 96 s.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(3 * 1000, 5, 1f));
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        timber.log.Timber.d("Parsing network response: %s", response);
        return com.android.volley.Response.success(response.statusCode, getCacheEntry());
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("serial_number", this.serialNumber);
            // clip_version and device are constants, the same for every registration.
            jsonBody.put("clip_version", "2");
            jsonBody.put("device", "Narrative Clip 2");
            jsonBody.put("hardware_revision", hardwareRevision);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
        body = jsonBody.toString().getBytes(Charset.forName("UTF-8"));

        return body;
    }
}
