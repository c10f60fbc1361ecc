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
    public GetMomentPhotosRequest(String momentId, com.a.a.m.b_2 successListener, com.a.a.m.a_2 errorListener) {
        // Asks for up to 2000 photos in one request, with no paging.
        super(true, 0, 2, String.format("moments/%s/photos/?limit=2000", momentId), successListener, errorListener);
    }

    @Override
    protected com.a.a.m a(com.a.a.i response) {
        com.a.a.m ret;
        String momentString = new String(response.b);
        try {
            ret = com.a.a.m.a(PhotoList.fromJson(new JSONObject(momentString)), f());
        } catch (JSONException e) {
            // Only the exception message reaches the error.
            ret = com.a.a.m.a(new com.a.a.r(e.getMessage()));
        }
        return ret;
    }
}
