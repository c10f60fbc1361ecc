/*
 * Posts to the comment's report path with a body naming target_uuid, and gives only the HTTP
 * status to the listener.
 */
package com.lanmetia.main.api2;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a comment on a story as inappropriate. The listener receives the status code.
 */
public class ReportCommentRequest extends ApiRequest {
    private final String targetUuid;

    /**
     * Only commentId goes into the path; targetUuid is kept for the body.
     */
    public ReportCommentRequest(String targetUuid, String commentId, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.POST, 2, String.format("comments/%s/report/", commentId), listener, errorListener);
        this.targetUuid = targetUuid;
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // The reply body is not read.
        return com.android.volley.Response.success(response.statusCode, getCacheEntry());
    }

    @Override
    public byte[] getBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            // A null targetUuid leaves the key out, since JSONObject.put with null removes it.
            jsonBody.put("target_uuid", targetUuid);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create body");
            return null;
        }
        return jsonBody.toString().getBytes(Charset.forName("UTF-8"));
    }
}
