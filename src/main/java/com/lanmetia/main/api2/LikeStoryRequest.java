/*
 * Likes a story with an authenticated POST to its like URI and parses the returned story JSON into
 * a TimelineEntry for the listener.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.TimelineEntry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeStoryRequest extends ApiRequest {
    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return parseStory(response, headers);
    }

    public static Uri buildLikeUri(@NonNull TimelineEntry item) {
        // Gives .../<story kind>/<id>/like/; getBody is not overridden, so the POST carries no
        // JSON body.
        return baseUriBuilder().appendPath(getStoryId(item)).appendPath(item.getId()).appendPath("like").appendPath("").build();
    }

    public LikeStoryRequest(Uri uri, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.POST, uri, listener, errorListener);
    }

    protected TimelineEntry parseStory(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        // Unlike GetStoryRequest, the entry's kind comes from the JSON through
        // TimelineEntry.fromJson, not from the liked item.
        return TimelineEntry.fromJson(response);
    }
}
