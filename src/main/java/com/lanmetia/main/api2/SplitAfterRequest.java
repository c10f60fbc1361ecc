/*
 * Posts {"photo_uuid": ...} to moments/<moment>/split_after/ and gives the listener only the HTTP
 * status code.
 */
package com.lanmetia.main.api2;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splits a moment after the given photo; the photos after it become a new moment. The listener
 * receives the status code.
 */
public class SplitAfterRequest extends ApiRequest {
	String photoUuid;

	public SplitAfterRequest(String photoUuid, String momentUuid, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // The moment uuid is concatenated into the path as given, without escaping.
        super(true, Method.POST, 2, "moments/" + momentUuid + "/split_after/", listener, errorListener);
		this.photoUuid = photoUuid;
	}

	@Override
	public byte[] getBody() {
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("photo_uuid", photoUuid);
		} catch (JSONException e) {
			timber.log.Timber.e(e, "Failed to create body");
			return null;
		}
		return jsonBody.toString().getBytes(Charset.forName("UTF-8"));
	}

	@Override
	protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
		// The reply body is not read.
		return com.android.volley.Response.success(response.statusCode, getCacheEntry());
	}
}
