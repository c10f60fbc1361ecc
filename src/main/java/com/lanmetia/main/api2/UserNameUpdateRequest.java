/*
 * PATCHes users/<id>/ with whatever fields the bundle holds and gives the listener the reply text,
 * not a User.
 */
package com.lanmetia.main.api2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the fields in the bundle (such as "full_name") to the user. The listener gets the reply
 * text.
 */
public class UserNameUpdateRequest extends ApiRequest {
    private final Bundle fields;

    public UserNameUpdateRequest(String userId, Bundle fields, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.PATCH, 2, String.format("users/%s/", userId), listener, errorListener);
        this.fields = fields;
    }

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        // The reply is passed on as its JSON text, and the caller does any parsing.
        return response.toString();
    }

    @Override
    public byte[] getBody() {
        try {
            // buildBundleBody, also used by SignUpRequest, builds the JSON object; if it throws,
            // the error is logged and the body becomes null.
            return buildBundleBody(fields).toString().getBytes(Charset.forName("UTF-8"));
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
    }
}
