/*
 * Sends an authenticated DELETE to a story's like URL and parses the JSON reply as a
 * TimelineEntry.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.TimelineEntry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes back the user's like of a story (DELETE on the like URL) and parses the reply as a
 * TimelineEntry.
 */
public class MomentFetchRequest extends ApiRequest {
    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return parseStory(response, headers);
    }

    public static Uri buildMomentUri(@NonNull TimelineEntry item) {
        // Reuses LikeStoryRequest's URL builder, so this request always targets that same path.
        return LikeStoryRequest.buildLikeUri(item);
    }

    public MomentFetchRequest(Uri uri, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.DELETE, uri, listener, errorListener);
    }

    protected TimelineEntry parseStory(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        // Unlike CaptionUpdateRequest, no earlier entry is involved; the reply alone decides the
        // result.
        return TimelineEntry.fromJson(response);
    }
}
