/*
 * Deletes several photos with one authenticated DELETE whose path lists their IDs; the listener
 * receives the status code.
 */
package com.lanmetia.main.api2;

import com.google.common.base.Joiner;

import java.util.List;

public class BulkPhotoRequest extends ApiRequest {
	public BulkPhotoRequest(List photoIds, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // IDs are joined with commas, so [a, b] gives "photos/bulk/a,b/"; an empty list gives
        // "photos/bulk//".
        super(true, Method.DELETE, 2, String.format("photos/bulk/%s/", Joiner.on(',').join(photoIds)), listener, errorListener);
	}

	@Override
	protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(response.statusCode, getCacheEntry());
	}
}
