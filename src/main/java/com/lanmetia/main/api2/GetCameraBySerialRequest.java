package com.lanmetia.main.api2;

import com.lanmetia.main.api.model.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCameraBySerialRequest extends ApiRequest {
    private String serialNumber;

    public GetCameraBySerialRequest(String serialNumber, com.a.a.m.b_2 listener, com.a.a.m.a_2 errorListener) {
        // The serial is inserted into the query as-is.
        super(true, 0, 2, String.format("cameras/?serial_number=%s", serialNumber), listener, errorListener);
        this.serialNumber = serialNumber;
    }

    @Override
    protected com.a.a.m a(com.a.a.i response) {
        com.a.a.m ret;
        String responseString = new String(response.b);
        try {
            JSONArray cameras = new JSONObject(responseString).getJSONArray("results");
            // Only exactly one match counts as success. Zero or several matches become an error
            // naming the count, e.g. "returned 0 results".
            if (cameras.length() == 1) {
                ret = com.a.a.m.a(DeviceInfo.fromJson(cameras.getJSONObject(0)), f());
            } else {
                ret = com.a.a.m.a(new com.a.a.r(String.format("Serial number: %s returned %d results", serialNumber, cameras.length())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only the exception message reaches the error.
            ret = com.a.a.m.a(new com.a.a.r(e.getMessage()));
        }

        return ret;
    }
}
