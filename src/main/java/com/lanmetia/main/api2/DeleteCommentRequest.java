/*
 * Builds the URI of one comment on a story and sends an authenticated DELETE to it; the listener
 * receives the HTTP status code.
 */
package com.lanmetia.main.api2;

import android.net.Uri;

import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.model.TimelineEntry;

/**
 * Request for deleting a comment
 */
public class DeleteCommentRequest extends ApiRequest {
    public static Uri buildCommentUri(TimelineEntry item, Comment comment) {
        // Gives .../api/v2/<story kind>/<item id>/comments/<comment id>/, and appendPath
        // percent-encodes each ID.
        return baseUriBuilder().appendPath(getStoryId(item)).appendPath(item.getId()).appendPath("comments").appendPath(comment.getId()).appendPath("").build();
    }

	public DeleteCommentRequest(Uri url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.DELETE, url, listener, errorListener);
	}

	@Override
	protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
		// Overriding parseNetworkResponse(...) bypasses parseResponse, so the listener gets response.statusCode.
		return com.android.volley.Response.success(response.statusCode, getCacheEntry());
	}
}
