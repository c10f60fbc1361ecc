/*
 * Base for cursor-paginated responses: the constructor stores the raw "previous" and "next" URLs
 * and, when "results" is present, asks the subclass to turn each result object into an item
 * through parseItem. The cursor getters pull the "cursor" query parameter out of the stored URLs
 * on each call. Subclasses expose the results through their own typed getter.
 */
package com.lanmetia.main.api.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmetia.main.session.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for a list result that uses a string result cursor in its
 * "previous" and "next" URLs, with the items in "results".
 */
public abstract class CursorPage {

    @Nullable private String previousCursor;
    @Nullable private String nextCursor;

    /**
     * Stays null when the response has no "results" key; subclasses map that to an empty list.
     */
    protected @Nullable List results;

    /**
     * parseItem runs inside this constructor, before any subclass field initializers, so
     * implementations must not rely on subclass instance state.
     */
    public CursorPage(JSONObject jResponse) throws JSONException {
        previousCursor = JsonUtils.optString("previous", jResponse);
        nextCursor = JsonUtils.optString("next", jResponse);
        if (jResponse.has("results")) {
            JSONArray jResults = jResponse.getJSONArray("results");
            results = parseResults(jResults);
        }
    }

    /**
     * Items for which parseItem returns null are dropped, so the list can be shorter than the
     * array: 5 objects with 2 unrecognised give 3 items.
     */
    private @NonNull List parseResults(@NonNull JSONArray jResults) throws JSONException {
        final int count = jResults.length();
        List items = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            JSONObject jItem = jResults.getJSONObject(i);
            Object item = parseItem(jItem);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    protected abstract @Nullable Object parseItem(@NonNull JSONObject jItem) throws JSONException;

    /**
     * ?cursor=cj0x => cj0x
     * @param url  to parse, if not empty.
     * @return     corresponding "cursor" value, null if url is empty
     */
    private static @Nullable String extractCursor(@Nullable String url) {
        // A URL without a "cursor" parameter also gives null, since getQueryParameter returns null
        // then.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getQueryParameter("cursor");
    }

    public @Nullable String getPreviousCursor() {
        return extractCursor(previousCursor);
    }

    public @Nullable String getNextCursor() {
        return extractCursor(nextCursor);
    }

    @Nullable private org.joda.time.DateTime responseDate;

    public void setResponseDate(@Nullable org.joda.time.DateTime responseDate) { this.responseDate = responseDate; }

    @Override public String toString() {
        return getClass().getSimpleName() + "{" +
            "previous='" + previousCursor + '\'' +
            ", next='" + nextCursor + '\'' +
            ", results=" + results +
            ", responseDate=" + responseDate +
            '}';
    }
}
