/*
 * Sends an authenticated POST to moments/<id>/share/ whose body lists the ids of the chosen
 * photos, then parses the reply as a Moment. The photo list is only read when getBody runs.
 */
package com.lanmetia.main.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares a moment with the given photos to explore, as {"photos": [photo uuids]}, and parses the
 * reply as a Moment.
 */
public class ShareMomentRequest extends ApiRequest {
    /**
     * Each element is cast to Photo in getBody, so any other type throws ClassCastException there.
     */
    private final List photos;

    public ShareMomentRequest(String momentId, List photos, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.POST, 2, String.format("moments/%s/share/", momentId), listener, errorListener);
        this.photos = photos;
    }

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return Moment.fromJson(response);
    }

    @Override
    public byte[] getBody() {
        JSONArray photoIds = new JSONArray();
        // Collects ids in list order, so photos with ids p1 and p2 give ["p1","p2"], and an empty
        // list sends []. The loop sits outside the try, so a bad element throws instead of
        // producing a null body.
        for (Object photo : photos) {
            photoIds.put(((Photo) photo).getId());
        }
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("photos", photoIds);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
        return jsonBody.toString().getBytes(Charset.forName("UTF-8"));
    }
}
