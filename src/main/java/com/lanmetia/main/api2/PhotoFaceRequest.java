/*
 * Removes one face from a photo with an authenticated DELETE to photos/<photoId>/faces/<faceId>/
 * and reports the HTTP status code to the listener.
 */
package com.lanmetia.main.api2;

public class PhotoFaceRequest extends ApiRequest {
	public PhotoFaceRequest(String photoId, String faceId, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.DELETE, 2, String.format("photos/%s/faces/%s/", photoId, faceId), listener, errorListener);
	}

	@Override
	protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(response.statusCode, getCacheEntry());
	}
}
