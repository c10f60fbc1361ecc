package com.lanmetia.main.api2;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class AppendMomentRequest extends ApiRequest {
	public AppendMomentRequest(String momentId, String momentUuid, com.a.a.m.b_2 listener, com.a.a.m.a_2 errorListener) {
        // momentId is concatenated into the path as-is. momentUuid goes in the body, and a null
        // value sends "{}".
        super(true, 1, 2, "moments/" + momentId + "/append_moment/", listener, errorListener);
		this.momentUuid = momentUuid;
	}

	String momentUuid;

        @Override public byte[] q() {
            byte[] body = null;

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("moment_uuid", momentUuid);
		} catch (JSONException e) {
			d.a.a_2.c(e, "Failed to create body");
			return null;
		}
            body = jsonBody.toString().getBytes(Charset.forName("UTF-8"));

            return body;
		}

	@Override
	protected com.a.a.m a(com.a.a.i response) {
		return com.a.a.m.a(response.a, f());
	}
}
