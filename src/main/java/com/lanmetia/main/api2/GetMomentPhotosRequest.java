package com.lanmetia.main.api2;

import com.lanmetia.main.api.model.PhotoList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMomentPhotosRequest extends ApiRequest {
    /**
     * Create a new request to get photos from a moment ID
     * @param momentId Moment ID
     * @param successListener Callback to call when photo list successfully parsed from response
     * @param errorListener Callback to call on error
     */
    public GetMomentPhotosRequest(String momentId, com.android.volley.Response.Listener successListener, com.android.volley.Response.ErrorListener errorListener) {
        // Asks for up to 2000 photos in one request, with no paging.
        super(true, Method.GET, 2, String.format("moments/%s/photos/?limit=2000", momentId), successListener, errorListener);
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        com.android.volley.Response ret;
        String momentString = new String(response.data);
        try {
            ret = com.android.volley.Response.success(PhotoList.fromJson(new JSONObject(momentString)), getCacheEntry());
        } catch (JSONException e) {
            // Only the exception message reaches the error.
            ret = com.android.volley.Response.error(new com.android.volley.VolleyError(e.getMessage()));
        }
        return ret;
    }
}
