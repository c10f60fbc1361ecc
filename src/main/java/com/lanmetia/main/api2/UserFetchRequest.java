/*
 * Sends an authenticated GET to users/<id>/ and parses the reply into a User.
 */
package com.lanmetia.main.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.User;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a user by uuid, or the signed-in user with "me", and parses the reply as a User.
 */
public class UserFetchRequest extends ApiRequest {
    public UserFetchRequest(String userId, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // String.format puts userId into the path unescaped: "me" gives users/me/, and null gives
        // users/null/.
        super(true, Method.GET, 2, String.format("users/%s/", userId), listener, errorListener);
    }

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return User.fromJson(response);
    }
}
