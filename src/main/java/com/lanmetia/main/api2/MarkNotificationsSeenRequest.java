/*
 * Marks notifications up to a timestamp as seen with an authenticated PUT whose body is
 * {"seen":true}; the listener receives the status code.
 */
package com.lanmetia.main.api2;

import android.support.annotation.NonNull;

import java.nio.charset.Charset;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkNotificationsSeenRequest extends ApiRequest {
    /**
     * Uses the same pattern as GetNotificationsRequest but is a separate constant, so a change to
     * the format must be made in both.
     */
    private static final org.joda.time.format.DateTimeFormatter DATE_FORMAT = org.joda.time.format.DateTimeFormat.forPattern("yyyy'-'MM'-'dd'T'HH:mm:ss.SSS").withZoneUTC();

    public MarkNotificationsSeenRequest(@NonNull Date timestamp, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // timestamp__lte includes the given instant; epoch millisecond 0 gives
        // timestamp__lte=1970-01-01T00:00:00.000, and a null Date throws here.
        super(true, Method.PUT, 2, String.format("notifications/?timestamp__lte=%s", DATE_FORMAT.print(timestamp.getTime())), listener, errorListener);
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        return com.android.volley.Response.success(response.statusCode, getCacheEntry());
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("seen", true);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
        body = jsonBody.toString().getBytes(Charset.forName("UTF-8"));

        return body;
    }
}
