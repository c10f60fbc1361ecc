/*
 * Sends an authenticated PATCH to users/me/ whose JSON body holds only the avatar string, and
 * gives the listener the reply object as text instead of parsing it into a model.
 */
package com.lanmetia.main.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's new avatar, a base64 image, as {"avatar": ...} to users/me/. The listener gets
 * the reply text.
 */
public class AvatarUploadRequest extends ApiRequest {
    /**
     * Put into the body unchanged; no encoding happens here.
     */
    private final String avatar;

    public AvatarUploadRequest(String avatar, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.PATCH, 2, "users/me/", listener, errorListener);
        this.avatar = avatar;
    }

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return response.toString();
    }

    @Override
    public byte[] getBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("avatar", avatar);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            // A JSON error is logged and the body becomes null.
            return null;
        }
        // Encoded as UTF-8 explicitly, so the bytes do not depend on the device's default charset.
        return jsonBody.toString().getBytes(Charset.forName("UTF-8"));
    }
}
