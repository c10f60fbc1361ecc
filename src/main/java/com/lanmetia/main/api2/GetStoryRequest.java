/*
 * Reloads one story with up to three cover photos and rebuilds it from the reply. The requested
 * entry is kept so that parseStory can have it convert a JsonItemCreator, which makes the result
 * the same kind of entry as the one requested.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.sharing.JsonItemCreator;

import java.util.Map;

import org.json.JSONObject;

public class GetStoryRequest extends ApiRequest {
	private final TimelineEntry story;

	@Override
	protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) {
		return parseStory(response, headers);
	}

	private static Uri buildCoverUri(TimelineEntry item) {
		// No empty segment is added here, so the URI has no trailing slash: .../<story
		// kind>/<id>?cover_photos=3.
		return baseUriBuilder().appendPath(getStoryId(item)).appendPath(item.getId()).appendQueryParameter("cover_photos", String.valueOf(3)).build();
	}

	public GetStoryRequest(TimelineEntry item, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.GET, buildCoverUri(item), listener, errorListener);
		story = item;
	}

	protected TimelineEntry parseStory(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) {
		return ((JsonItemCreator) story.convert(new JsonItemCreator(response))).getItem();
	}
}
