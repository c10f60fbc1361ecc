/*
 * Looks up a camera by serial number with an authenticated GET and succeeds only when the search
 * returns exactly one match, which is delivered as DeviceInfo.
 */
package com.lanmetia.main.api2;

import com.lanmetia.main.api.model.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCameraBySerialRequest extends ApiRequest {
    /**
     * Kept only to name the serial number in the error message.
     */
    private String serialNumber;

    public GetCameraBySerialRequest(String serialNumber, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.GET, 2, String.format("cameras/?serial_number=%s", serialNumber), listener, errorListener);
        this.serialNumber = serialNumber;
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        com.android.volley.Response ret;
        String responseString = new String(response.data);
        try {
            // The reply must be an object with a "results" array; a missing key or bad JSON goes
            // to the catch below.
            JSONArray cameras = new JSONObject(responseString).getJSONArray("results");
            if (cameras.length() == 1) {
                ret = com.android.volley.Response.success(DeviceInfo.fromJson(cameras.getJSONObject(0)), getCacheEntry());
            } else {
                // Zero or several matches are errors; for example, two matches give "Serial
                // number: X returned 2 results".
                ret = com.android.volley.Response.error(new com.android.volley.VolleyError(String.format("Serial number: %s returned %d results", serialNumber, cameras.length())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ret = com.android.volley.Response.error(new com.android.volley.VolleyError(e.getMessage()));
        }

        return ret;
    }
}
