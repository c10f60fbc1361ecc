/*
 * Builds a story's report URL and sends an authenticated POST with no body of its own, passing
 * only the status code to the listener.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.lanmetia.main.model.TimelineEntry;

/**
 * Reports a story as inappropriate. The listener receives the status code.
 */
public class ReportMomentRequest extends ApiRequest {
    /**
     * The path is getStoryId(item)/item id/report/ with a trailing slash.
     */
    public static Uri buildReportUri(@NonNull TimelineEntry item) {
        return baseUriBuilder().appendPath(getStoryId(item)).appendPath(item.getId()).appendPath("report").appendPath("").build();
    }

    public ReportMomentRequest(Uri uri, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.POST, uri, listener, errorListener);
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // The reply body is not read.
        return com.android.volley.Response.success(response.statusCode, getCacheEntry());
    }
}
