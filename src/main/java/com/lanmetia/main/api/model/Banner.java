/*
 * Parses a banner JSON object into three strings, replacing missing or JSON-null values so that
 * after fromJson the getters return defaults instead of null.
 */
package com.lanmetia.main.api.model;

import android.support.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONObject;

public class Banner implements Serializable {
    private String imageUrl;
    private String type;      // defaults to "square"
    private String action;

    public @Nullable String getImageUrl() { return imageUrl; }
    public @Nullable String getType() { return type; }
    public @Nullable String getAction() { return action; }

    public static Banner fromJson(JSONObject json) {
        Banner answer = new Banner();
        // isNull is true for both an absent key and an explicit null, so {"type": null} yields
        // "square" and a missing "image_url" yields "".
        answer.imageUrl = json.isNull("image_url") ? "" : json.optString("image_url");
        answer.type     = json.isNull("type")      ? "square" : json.optString("type", "square" );
        answer.action   = json.isNull("action")    ? "" : json.optString("action");
        return answer;
    }
}
