/*
 * Builds a GET request that searches users by a query string and turns the JSON reply into a
 * UserProfileList. The URI and both listeners are passed to ApiRequest, and parseResponse is the
 * override through which the reply body is converted.
 */
package com.lanmetia.main.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.UserProfileList;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches users by name (to tag a person) and parses the reply as a UserProfileList.
 */
public class UserSearchRequest extends ApiRequest {
    public UserSearchRequest(String query, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // The empty path segment leaves a trailing slash after users, so a query of "a b" gives
        // .../users/?search=a%20b. appendQueryParameter percent-encodes the query, so an ampersand
        // in a name cannot split it into further parameters.
        super(true, Method.GET, baseUriBuilder().appendPath("users").appendPath("").appendQueryParameter("search", query).build(), listener, errorListener);
    }

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        // The headers are not used, and any JSONException from UserProfileList.fromJson propagates
        // to the caller of parseResponse.
        return UserProfileList.fromJson(response);
    }
}
