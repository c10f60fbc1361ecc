/*
 * Sends a Volley DELETE to a per-entry faces/bulk URI filtered by a tagged user uuid, and passes
 * only the HTTP status code to the success listener.
 */
package com.lanmetia.main.api2;

import android.net.Uri;

import com.lanmetia.main.model.TimelineEntry;

public class FaceBulkRequest extends ApiRequest {
    /**
     * Example: story s1, entry e1 and user u1 give the base URI plus
     * s1/e1/faces/bulk/?tagged_user__uuid=u1; appendEncodedPath leaves the slash after bulk
     * unescaped.
     */
    public static Uri buildFacesBulkUri(TimelineEntry entry, String taggedUserId) {
        Uri.Builder builder = baseUriBuilder();
        String storyUuid = getStoryId(entry);
        return builder.appendPath(storyUuid).appendPath(entry.getId()).appendPath("faces").appendEncodedPath("bulk/").appendQueryParameter("tagged_user__uuid", taggedUserId).build();
    }

    public FaceBulkRequest(Uri uri, com.android.volley.Response.Listener successListener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.DELETE, uri, successListener, errorListener);
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        return com.android.volley.Response.success(Integer.valueOf(response.statusCode), this.getCacheEntry());
    }
}
