/*
 * Builds a video's share URL and sends an authenticated POST with no body of its own, then parses
 * the JSON reply as a TimelineEntry.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares a video to explore and parses the reply as a TimelineEntry.
 */
public class ShareVideoRequest extends ApiRequest {
    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return TimelineEntry.fromJson(response);
    }

    /**
     * A video "v1" gives videos/v1/share/.
     */
    public static Uri buildVideoUri(@NonNull Video video) {
        // The first segment is always the literal "videos" rather than one derived from the item,
        // as the story requests do it.
        return baseUriBuilder().appendPath("videos").appendPath(video.getId()).appendPath("share").appendPath("").build();
    }

    public ShareVideoRequest(Uri uri, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.POST, uri, listener, errorListener);
    }
}
