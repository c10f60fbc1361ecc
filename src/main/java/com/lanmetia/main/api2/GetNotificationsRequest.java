/*
 * Fetches notifications with an authenticated GET, optionally only those before a given instant,
 * and parses the reply into an ItemList.
 */
package com.lanmetia.main.api2;

import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.ItemList;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationsRequest extends ApiRequest {
    /**
     * Millisecond UTC time with no zone suffix; Joda formatters are immutable, so one shared
     * instance serves all requests.
     */
    private static final org.joda.time.format.DateTimeFormatter DATE_FORMAT = org.joda.time.format.DateTimeFormat.forPattern("yyyy'-'MM'-'dd'T'HH:mm:ss.SSS").withZoneUTC();

    public GetNotificationsRequest(@Nullable Date updatedSince, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.GET, 2, buildNotificationsPath(updatedSince), listener, errorListener);
    }

    public static String buildNotificationsPath(Date updatedSince) {
        // Epoch millisecond 0 gives "notifications/?timestamp__lt=1970-01-01T00:00:00.000", and
        // null gives the unfiltered "notifications/".
        return updatedSince != null
                ? String.format("notifications/?timestamp__lt=%s", DATE_FORMAT.print(updatedSince.getTime()))
                : "notifications/";
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        com.android.volley.Response ret;
        String responseString = new String(response.data);
        try {
            ret = com.android.volley.Response.success(ItemList.fromJson(new JSONObject(responseString)), getCacheEntry());
        } catch (JSONException e) {
            // Bad JSON becomes a VolleyError that carries the parser's message.
            ret = com.android.volley.Response.error(new com.android.volley.VolleyError(e.getMessage()));
        }
        return ret;
    }
}
