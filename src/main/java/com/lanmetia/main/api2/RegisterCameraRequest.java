package com.lanmetia.main.api2;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a camera by serial number. The listener receives response.a, not a parsed body.
 */
public class RegisterCameraRequest extends ApiRequest {
    private String hardwareRevision;
    private String serialNumber;

    public RegisterCameraRequest(String serialNumber, String hardwareRevision, com.a.a.m.b_2 listener,
                                 com.a.a.m.a_2 errorListener) {
        super(true, 1, 2, "cameras/", listener, errorListener);
        this.hardwareRevision = hardwareRevision;
        this.serialNumber = serialNumber;
        // Replaces the value set in the ApiRequest constructor: 3000 with 5 here, instead of 10000
        // with 2.
        a(new com.a.a.d_2(3 * 1000, 5, 1f));
    }

    @Override
    protected com.a.a.m a(com.a.a.i response) {
        d.a.a_2.b("Parsing network response: %s", response);
        return com.a.a.m.a(response.a, f());
    }

    @Override
    public byte[] q() {
        byte[] body = null;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("serial_number", this.serialNumber);
            // clip_version and device are fixed. Only serial_number and hardware_revision vary,
            // and a null value drops its key.
            jsonBody.put("clip_version", "2");
            jsonBody.put("device", "Narrative Clip 2");
            jsonBody.put("hardware_revision", hardwareRevision);
        } catch (JSONException e) {
            d.a.a_2.c(e, "Failed to create body");
            return null;
        }
        body = jsonBody.toString().getBytes(Charset.forName("UTF-8"));

        return body;
    }
}
