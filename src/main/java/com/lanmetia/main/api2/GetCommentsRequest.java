/*
 * Fetches the comments of a story with an authenticated GET and turns the JSON into a CommentList,
 * tagged with the item's ID stored at construction.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.CommentList;
import com.lanmetia.main.model.TimelineEntry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentsRequest extends ApiRequest {
    /**
     * Holds item.getId(), which parseComments passes to CommentList.fromJson.
     */
    private final String storyId;

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return parseComments(response, headers);
    }

    public static Uri buildCommentsUri(TimelineEntry item) {
        // limit=999 asks for up to 999 comments in one page, giving .../<story
        // kind>/<id>/comments/?limit=999.
        return baseUriBuilder().appendPath(getStoryId(item)).appendPath(item.getId()).appendPath("comments").appendPath("").appendQueryParameter("limit", String.valueOf(999)).build();
    }

    public GetCommentsRequest(TimelineEntry item, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.GET, buildCommentsUri(item), listener, errorListener);
        storyId = item.getId();
    }

    protected CommentList parseComments(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return CommentList.fromJson(response, storyId);
    }
}
