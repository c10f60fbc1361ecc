/*
 * Fetches one moment by uuid with a GET whose relative path asks for three cover photos, and turns
 * the JSON reply into a Moment through Moment.fromJson.
 */
package com.lanmetia.main.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.Moment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentCoverPhotosRequest extends ApiRequest {
    @Override
    protected Object parseResponse(@NonNull JSONObject jsonObject, @Nullable Map map) throws JSONException {
        return this.parseMoment(jsonObject, map);
    }

    public MomentCoverPhotosRequest(String momentUuid, com.android.volley.Response.Listener successListener, com.android.volley.Response.ErrorListener errorListener) {
        // For uuid abc the path is moments/abc/?cover_photos=3; a null uuid is formatted as the
        // text null.
        super(true, Method.GET, 2, String.format("moments/%s/?cover_photos=%d", momentUuid, 3), successListener, errorListener);
    }

    protected Moment parseMoment(@NonNull JSONObject json, @Nullable Map headers) throws JSONException {
        return Moment.fromJson(json);
    }
}
