package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.lanmetia.main.model.TimelineEntry;

/**
 * Request for deleting a story
 */
public class DeleteStoryRequest extends ApiRequest {
	public static Uri buildStoryUri(@NonNull TimelineEntry item) {
		// Same path shape as the visibility and like URLs, without a trailing action segment.
		return baseUriBuilder().appendPath(getStoryId(item)).appendPath(item.getId()).appendPath("").build();
	}

	public DeleteStoryRequest(Uri url, com.a.a.m.b_2 listener, com.a.a.m.a_2 errorListener) {
		super(true, 3, url, listener, errorListener);
	}

	@Override
	protected com.a.a.m a(com.a.a.i response) {
		// Overriding a(...) bypasses parseResponse, so the listener gets response.a.
		return com.a.a.m.a(response.a, f());
	}
}
