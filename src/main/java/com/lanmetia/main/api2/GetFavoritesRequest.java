/*
 * Fetches a page of favorite media with an authenticated GET; parseResponse hands the JSON reply
 * to parseFavorites, which turns it into a MediaPage.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.MediaPage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoritesRequest extends ApiRequest {
	@Override
	protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
		return parseFavorites(response, headers);
	}

	public static Uri buildFavoritesUri(@Nullable String cursor, @Nullable Integer limit) {
        // Query parameters come after the trailing slash: (null, null) gives .../favorites/, and
        // ("abc", 20) gives .../favorites/?cursor=abc&limit=20.
        Uri.Builder uriBuilder = baseUriBuilder().appendPath("favorites").appendPath("");
        // Only null is skipped, so an empty cursor is still sent as cursor=.
        if (cursor != null) {
            uriBuilder.appendQueryParameter("cursor", cursor);
        }
        if (limit != null) {
            uriBuilder.appendQueryParameter("limit", limit.toString());
        }
        return uriBuilder.build();
    }

	public GetFavoritesRequest(Uri uri, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.GET, uri, listener, errorListener);
	}

    protected MediaPage parseFavorites(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return new MediaPage(response);
    }
}
