package com.lanmetia.main.api.model;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmetia.main.session.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a page of activity events, with a "next" page URL and a "results" list.
 */
public class ActivityPage implements Serializable {

    private org.joda.time.DateTime responseDate;
    /**
     * The URL for the next page of results, if one is available.
     */
    @Nullable
    private String next;
    /**
     * Derived from the stored "next" URL on each call. Null when there is no next page.
     */
    public @Nullable
    Integer getNextPage(){ return parsePageNumber(next); }
    /**
     * ?page=2 => 2
     * @param url  to parse, if not empty.
     * @return     corresponding "page" value, null if url is empty
     */
    private static @Nullable
    Integer parsePageNumber(@Nullable String url) {
        // A non-empty URL must carry a numeric "page" parameter, or Integer.valueOf throws
        // NumberFormatException.
        return TextUtils.isEmpty(url) ? null : Integer.valueOf(Uri.parse(url).getQueryParameter("page"));
    }

    /**
     * A list of ActivityEvent objects parsed from the "results" array.
     */
    private ArrayList results;
    public ArrayList getResults() {
        return results;
    }

    /**
     * Same as passing a null response date.
     */
    public static ActivityPage fromJson(JSONObject object) throws JSONException {
        return fromJson(object, null);
    }

    public static ActivityPage fromJson(JSONObject object, org.joda.time.DateTime responseDate) throws JSONException {

        ActivityPage activityPage = new ActivityPage();
        activityPage.responseDate = responseDate;
        activityPage.next = JsonUtils.optString("next", object);

        // A missing "results" array gives an empty list, not null. One event missing a required
        // key makes the whole page fail with JSONException.
        JSONArray events = object.optJSONArray("results");

        final int count = (events != null) ? events.length() : 0;
        activityPage.results = new ArrayList(count);
        for (int i = 0; i < count; ++i) {
            JSONObject jEvent = events.getJSONObject(i);
            activityPage.results.add(ActivityEvent.fromJson(jEvent));
        }

        return activityPage;
    }
}
