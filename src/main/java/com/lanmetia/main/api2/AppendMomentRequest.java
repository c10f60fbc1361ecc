/*
 * POSTs a moment UUID to a moment's append_moment endpoint in a JSON body, and hands the HTTP
 * status code, not a parsed body, to the listener.
 */
package com.lanmetia.main.api2;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class AppendMomentRequest extends ApiRequest {
	public AppendMomentRequest(String momentId, String momentUuid, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.POST, 2, "moments/" + momentId + "/append_moment/", listener, errorListener);
		this.momentUuid = momentUuid;
	}

	/**
	 * getBody reads this each time Volley asks for the body; a null value removes the key, so the
	 * body becomes "{}".
	 */
	String momentUuid;

        @Override public byte[] getBody() {
            byte[] body = null;

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("moment_uuid", momentUuid);
		} catch (JSONException e) {
			timber.log.Timber.e(e, "Failed to create body");
			return null;
		}
            body = jsonBody.toString().getBytes(Charset.forName("UTF-8"));

            return body;
		}

	@Override
	protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(response.statusCode, getCacheEntry());
	}
}
