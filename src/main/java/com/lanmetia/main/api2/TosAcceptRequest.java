/*
 * PATCHes users/me/ with the accepted terms version and parses the updated user from the reply.
 */
package com.lanmetia.main.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.User;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the accepted terms-of-service version on the user and parses the reply as a User.
 */
public class TosAcceptRequest extends ApiRequest {
    private final int version;

    public TosAcceptRequest(int version, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.PATCH, 2, "users/me/", listener, errorListener);
        this.version = version;
    }

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return User.fromJson(response);
    }

    @Override
    public byte[] getBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            // Sent as a JSON number: version 3 gives {"tos_version_accepted":3}. An int is always
            // finite, so the value itself cannot make this put throw.
            jsonBody.put("tos_version_accepted", version);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
        return jsonBody.toString().getBytes(Charset.forName("UTF-8"));
    }
}
