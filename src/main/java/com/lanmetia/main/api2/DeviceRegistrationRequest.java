/*
 * Sends an authenticated DELETE to devices/<uuid>/ and skips body parsing, so only the HTTP status
 * code reaches the listener.
 */
package com.lanmetia.main.api2;

/**
 * Removes this device's registration (the device uuid the claim returned), so no more pushes reach
 * it. The listener receives the status code.
 */
public class DeviceRegistrationRequest extends ApiRequest {
    public DeviceRegistrationRequest(String deviceUuid, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.DELETE, 2, String.format("devices/%s/", deviceUuid), listener, errorListener);
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // The body is never read, so an empty reply still succeeds; getCacheEntry is passed along
        // as the cache entry.
        return com.android.volley.Response.success(response.statusCode, getCacheEntry());
    }
}
