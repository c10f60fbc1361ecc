/*
 * Builds a favorite URL from a Category and sends an authenticated request whose method follows
 * the favorite flag; only the status code reaches the listener.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.lanmetia.main.core.types.Category;

/**
 * Stars (POST) or unstars (DELETE) a photo or video. The listener receives the status code.
 */
public class FavoriteRequest extends ApiRequest {
    /**
     * A photo "p1" gives photos/p1/favorite/.
     */
    public static Uri buildFavoriteUri(@NonNull Category category) {
        return baseUriBuilder().appendPath(getRemoteId(category)).appendPath(category.getId()).appendPath("favorite").appendPath("").build();
    }

    public FavoriteRequest(boolean favorite, Uri uri, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // true gives POST and false gives DELETE, both against the same URL.
        super(true, favorite ? Method.POST : Method.DELETE, uri, listener, errorListener);
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // The reply body is not read.
        return com.android.volley.Response.success(response.statusCode, getCacheEntry());
    }
}
