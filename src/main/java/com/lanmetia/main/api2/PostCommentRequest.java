/*
 * Posts a text comment on a story with an authenticated POST and parses the reply into a Comment.
 * The story is kept so the parsed comment is linked to the story's ID, and the text is kept for
 * getBody, which Volley calls when it sends the request.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.model.TimelineEntry;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentRequest extends ApiRequest {
    /**
     * parseComment passes its getId() to Comment.fromJson.
     */
    private final TimelineEntry story;
    private final String text;

    @Override
    protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return parseComment(response, headers);
    }

    public static Uri buildCommentsUri(TimelineEntry item) {
        return baseUriBuilder().appendPath(getStoryId(item)).appendPath(item.getId()).appendPath("comments").appendPath("").build();
    }

    public PostCommentRequest(TimelineEntry story, String text, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.POST, buildCommentsUri(story), listener, errorListener);
        this.story = story;
        this.text = text;
    }

    protected Comment parseComment(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
        return Comment.fromJson(response, story.getId());
    }

    @Override
    public byte[] getBody() {
        byte[] body;
        try {
            // The body is {"text": text} encoded as UTF-8; a null text removes the key, so "{}" is
            // sent.
            body = buildCommentBody(text).toString().getBytes(Charset.forName("UTF-8"));
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            // If the body cannot be built, the POST is sent with no body instead of being
            // cancelled.
            body = null;
        }

        return body;
    }

    private static JSONObject buildCommentBody(String text) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("text", text);
        return jsonBody;
    }
}
