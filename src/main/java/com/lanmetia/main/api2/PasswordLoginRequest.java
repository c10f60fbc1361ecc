/*
 * Posts a password-grant JSON body to oauth2/token/ and turns the reply into an AccessToken.
 */
package com.lanmetia.main.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.AccessToken;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with email and password (password grant) and parses the reply as an AccessToken. Sent
 * without authentication.
 */
public class PasswordLoginRequest extends ApiRequest {
    /**
     * Kept as given until getBody builds the body.
     */
    private final String email;
    private final String password;

    public PasswordLoginRequest(String email, String password, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // false sends the request unauthenticated, as no token exists before login.
        super(false, Method.POST, 2, "oauth2/token/", listener, errorListener);
        this.email = email;
        this.password = password;
    }

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return AccessToken.fromJson(response);
    }

    @Override
    public byte[] getBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            // The email goes under the key "username", giving
            // {"grant_type":"password","username":...,"password":...}.
            jsonBody.put("grant_type", "password");
            jsonBody.put("username", email);
            jsonBody.put("password", password);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
        return jsonBody.toString().getBytes(Charset.forName("UTF-8"));
    }
}
