/*
 * Builds the activities URL with optional time, page and page-size filters and sends it as an
 * authenticated GET; the reply goes through parseResponse into parseActivities. When the response
 * headers carry a Date, that server time is passed to ActivityPage.fromJson along with the body;
 * otherwise only the body is parsed.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.ActivityPage;
import com.lanmetia.main.session.DateFormatter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of activities (deletions, unshares) since a time and parses it into an
 * ActivityPage.
 */
public class ActivityRequest extends ApiRequest {
    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return parseActivities(response, headers);
    }

    /**
     * A null argument leaves its parameter out. Page 2 with 200 per page gives
     * activities/?page=2&rpp=200.
     */
    public static Uri buildActivityUri(@Nullable org.joda.time.DateTime since, @Nullable Integer page, @Nullable Integer rpp) {
        // appendPath("") adds the trailing slash, giving activities/ before the query.
        Uri.Builder uriBuilder = baseUriBuilder().appendPath("activities").appendPath("");
        if (null != since) {
            // Asks only for activities at or after since, written in the ISO form DateFormatter
            // produces.
            uriBuilder.appendQueryParameter("timestamp__gte", DateFormatter.formatIsoTime(since));
        }
        if (null != page) {
            uriBuilder.appendQueryParameter("page", page.toString());
        }
        if (null != rpp) {
            uriBuilder.appendQueryParameter("rpp", rpp.toString());
        }
        return uriBuilder.build();
    }

    public ActivityRequest(Uri uri, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.GET, uri, listener, errorListener);
    }

    protected ActivityPage parseActivities(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        // As for the timeline, the response date is taken only from a Date header.
        if (null != headers && headers.containsKey("Date")) {
            return ActivityPage.fromJson(response, DateFormatter.parseDateTime(headers.get("Date")));
        }
        // Used when headers are null or have no Date entry.
        return ActivityPage.fromJson(response);
    }
}
