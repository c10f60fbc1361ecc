/*
 * Sends an authenticated POST with no body of its own to oauth2/token/ and parses the reply as an
 * AccessToken.
 */
package com.lanmetia.main.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.AccessToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a new access token for the signed-in user (the one the clip uploads with), at the same
 * token URL as PasswordLoginRequest but with the user's Bearer token instead of a password.
 */
public class OAuthTokenRequest extends ApiRequest {
    public OAuthTokenRequest(com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // true marks the request as authenticated, unlike PasswordLoginRequest, which passes false
        // for the same path.
        super(true, Method.POST, 2, "oauth2/token/", listener, errorListener);
    }

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return AccessToken.fromJson(response);
    }
}
