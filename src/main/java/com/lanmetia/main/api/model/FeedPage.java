/*
 * Specializes the cursor page so that each result object becomes a TimelineEntry through
 * parseEntry. Subclasses can override parseEntry to change how entries are parsed without touching
 * the cursor handling. getResults casts the shared results list and falls back to an empty list
 * when the response had no "results".
 */
package com.lanmetia.main.api.model;

import android.support.annotation.NonNull;

import com.lanmetia.main.model.TimelineEntry;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models a cursor-paginated result page with timeline entry model elements.
 */
public class FeedPage extends CursorPage {

    public FeedPage(JSONObject jResponse) throws JSONException {
        super(jResponse);
    }

    @Override
    protected Object parseItem(@NonNull JSONObject jItem) throws JSONException {
        return parseEntry(jItem);
    }

    protected TimelineEntry parseEntry(@NonNull JSONObject jItem) throws JSONException {
        return TimelineEntry.fromJson(jItem);
    }

    public @NonNull
    List<TimelineEntry> getResults() {
        return (results != null) ? (List<TimelineEntry>) results : Collections.<TimelineEntry>emptyList();
    }

}
