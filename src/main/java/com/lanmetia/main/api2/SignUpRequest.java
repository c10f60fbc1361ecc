/*
 * Posts the sign-up bundle, turned into JSON by buildBundleBody, to users/ without authentication
 * and gives the listener the reply as text. On failure, parseNetworkError tries to read the error
 * body as UserAttributes and attaches them to the VolleyError as a MomentException cause, so the
 * error listener can show messages per field.
 */
package com.lanmetia.main.api2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.UserAttributes;
import com.lanmetia.main.exception.MomentException;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account from the sign-up fields in the bundle, sent without authentication. A
 * rejected field list in the error body reaches the error listener as a MomentException cause.
 */
public class SignUpRequest extends ApiRequest {
    private final Bundle fields;

    public SignUpRequest(Bundle fields, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(false, Method.POST, 2, "users/", listener, errorListener);
        this.fields = fields;
    }

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return response.toString();
    }

    @Override
    protected com.android.volley.VolleyError parseNetworkError(com.android.volley.VolleyError error) {
        // With no response or no body, as on a timeout, there is nothing to parse, and the error
        // passes on unchanged.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return error;
        }
        try {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            UserAttributes attributes = UserAttributes.fromJson(new JSONObject(new String(error.networkResponse.data)));
            // The error keeps its type and network response; the field messages become its cause.
            error.initCause(new MomentException(attributes));
            return error;
        } catch (JSONException e) {
            return error;
        }
    }

    @Override
    public byte[] getBody() {
        try {
            return buildBundleBody(fields).toString().getBytes(Charset.forName("UTF-8"));
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
    }
}
