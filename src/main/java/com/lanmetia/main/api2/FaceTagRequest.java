/*
 * Sends an authenticated POST to the photo's faces path with the user to tag and the tapped point
 * as a two-number face_center array, then parses the reply as a FaceTag. The coordinates are
 * stored at construction and only written out when getBody runs.
 */
package com.lanmetia.main.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.FaceTag;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tags a user on a photo at the tapped point and parses the reply as a FaceTag.
 */
public class FaceTagRequest extends ApiRequest {
    private final String taggedUserUuid;
    private final float x;
    private final float y;

    public FaceTagRequest(String photoId, String taggedUserUuid, float x, float y, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.POST, 2, String.format("photos/%s/faces/", photoId), listener, errorListener);
        this.taggedUserUuid = taggedUserUuid;
        this.x = x;
        this.y = y;
    }

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return FaceTag.fromJson(response);
    }

    @Override
    public byte[] getBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("tagged_user", taggedUserUuid);
            // The floats are widened to double and written x first, then y, as in [0.5, 0.25]. A
            // NaN or infinite coordinate makes JSONArray.put throw, and the body becomes null.
            jsonBody.put("face_center", new JSONArray().put((double) x).put((double) y));
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
        return jsonBody.toString().getBytes(Charset.forName("UTF-8"));
    }
}
