/*
 * Builds a story's URI and sends an authenticated DELETE to it, reporting only the HTTP status
 * code to the listener.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.lanmetia.main.model.TimelineEntry;

/**
 * Request for deleting a story
 */
public class DeleteStoryRequest extends ApiRequest {
	public static Uri buildStoryUri(@NonNull TimelineEntry item) {
		// Gives .../api/v2/<story kind>/<item id>/; the empty segment supplies the trailing slash.
		return baseUriBuilder().appendPath(getStoryId(item)).appendPath(item.getId()).appendPath("").build();
	}

	public DeleteStoryRequest(Uri url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
		super(true, Method.DELETE, url, listener, errorListener);
	}

	@Override
	protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
		// Overriding parseNetworkResponse(...) bypasses parseResponse, so the listener gets response.statusCode.
		return com.android.volley.Response.success(response.statusCode, getCacheEntry());
	}
}
