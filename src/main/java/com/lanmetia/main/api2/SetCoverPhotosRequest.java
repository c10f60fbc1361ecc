/*
 * Sends an authenticated PATCH to moments/<id>/ that sets its cover photos to the given ids, then
 * parses the reply as a Moment.
 */
package com.lanmetia.main.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.Moment;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends {"cover_photos": [photo uuids]} to the moment and parses the reply as a Moment.
 */
public class SetCoverPhotosRequest extends ApiRequest {
    /**
     * Its elements go into the JSON array unchanged, unlike ShareMomentRequest, which reads ids
     * from Photo objects.
     */
    private final List coverPhotoIds;

    public SetCoverPhotosRequest(String momentId, List coverPhotoIds, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.PATCH, 2, String.format("moments/%s/", momentId), listener, errorListener);
        this.coverPhotoIds = coverPhotoIds;
    }

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return Moment.fromJson(response);
    }

    @Override
    public byte[] getBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            // new JSONArray wraps each element in list order; an empty list sends "cover_photos":
            // [].
            jsonBody.put("cover_photos", new JSONArray(coverPhotoIds));
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
        return jsonBody.toString().getBytes(Charset.forName("UTF-8"));
    }
}
