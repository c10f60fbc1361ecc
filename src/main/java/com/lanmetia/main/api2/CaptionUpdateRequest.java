/*
 * Sends an authenticated PATCH with the new caption to the story's own URL, then turns the JSON
 * reply into a TimelineEntry through the story it started from. The stored story and caption are
 * only read later, when the request builds its body and parses the reply.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.sharing.JsonItemCreator;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends {"caption": ...} to the story's URL. The reply is converted through the original entry, as
 * in GetStoryRequest.
 */
public class CaptionUpdateRequest extends ApiRequest {
    private final TimelineEntry story;
    private final String caption;

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return parseStory(response, headers);
    }

    public static Uri buildCaptionUri(@NonNull TimelineEntry item) {
        // The first segment comes from getStoryId for the entry and the second is its id; the
        // empty last segment adds the trailing slash.
        return baseUriBuilder().appendPath(getStoryId(item)).appendPath(item.getId()).appendPath("").build();
    }

    public CaptionUpdateRequest(TimelineEntry story, String caption, Uri uri, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.PATCH, uri, listener, errorListener);
        this.story = story;
        this.caption = caption;
    }

    protected TimelineEntry parseStory(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) {
        // The stored entry's convert is handed a JsonItemCreator that wraps the reply. The cast
        // requires convert to return a JsonItemCreator, and getItem on it gives the new entry.
        return ((JsonItemCreator) story.convert(new JsonItemCreator(response))).getItem();
    }

    @Override
    public byte[] getBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            // With a null caption, JSONObject.put removes the key, so the body becomes {}.
            jsonBody.put("caption", caption);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
        // Encoded as UTF-8 explicitly, independent of the device's default charset.
        return jsonBody.toString().getBytes(Charset.forName("UTF-8"));
    }
}
