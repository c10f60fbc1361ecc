/*
 * Changes a story's visibility with an authenticated PATCH whose body is {"visibility": value} and
 * parses the returned story into a TimelineEntry. The value is stored at construction and read by
 * getBody when Volley sends the request.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.TimelineEntry;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVisibilityRequest extends ApiRequest {
    private final String visibility;

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return parseStory(response, headers);
    }

    private static Uri buildVisibilityUri(TimelineEntry item) {
        // Gives .../<story kind>/<id>/, the same URI that DeleteStoryRequest builds for a story.
        return baseUriBuilder().appendPath(getStoryId(item)).appendPath(item.getId()).appendPath("").build();
    }

    public UpdateVisibilityRequest(TimelineEntry item, String visibility, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.PATCH, buildVisibilityUri(item), listener, errorListener);
        this.visibility = visibility;
    }

    protected TimelineEntry parseStory(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        // As in LikeStoryRequest, the entry's kind is read from the JSON.
        return TimelineEntry.fromJson(response);
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;

        JSONObject jsonBody = new JSONObject();
        try {
            // A null visibility removes the key, so the body becomes "{}" and no visibility is
            // sent.
            jsonBody.put("visibility", visibility);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
        body = jsonBody.toString().getBytes(Charset.forName("UTF-8"));

        return body;
    }
}
