/*
 * Claims a device through an authenticated POST of {"os":"ANDROID"} to a token-specific claim URI.
 * The reply goes from ApiRequest.parseNetworkResponse through parseResponse into
 * parseClaimResponse, which wraps the JSON in a Device for the listener.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.Device;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimDeviceRequest extends ApiRequest {
    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return parseClaimResponse(response, headers);
    }

    @NonNull
    public static Uri buildClaimUri(@NonNull String token) {
        // appendPath percent-encodes the token, and the final empty segment adds a trailing slash,
        // giving .../api/v2/devices/token/<token>/claim/.
        return baseUriBuilder().appendPath("devices").appendPath("token").appendPath(token).appendPath("claim").appendPath("").build();
    }

    public ClaimDeviceRequest(Uri uri, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.POST, uri, listener, errorListener);
    }

    /**
     * An overridable hook; the headers map is not used here.
     */
    protected Device parseClaimResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return new Device(response);
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("os", "ANDROID");
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
        body = jsonBody.toString().getBytes(Charset.forName("UTF-8"));

        return body;
    }
}
