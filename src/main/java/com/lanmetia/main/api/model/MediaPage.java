package com.lanmetia.main.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.core.types.Category;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models a cursor-paginated result page with video or photo model elements,
 * chosen by the "type" property of each result.
 */
public class MediaPage extends CursorPage {

    public MediaPage(JSONObject jResponse) throws JSONException {
            super(jResponse);
    }

    /**
     * Returns null for a missing or null "type" or an unrecognised type, and CursorPage drops null
     * items. Matching ignores case, so "PHOTO" parses as a photo.
     */
    protected @Nullable
    Category parseMediaItem(@NonNull JSONObject jItem) throws JSONException {
        Category as = null;
        if (jItem.isNull("type")) {
            timber.log.Timber.w("Missing property '%s' in result JSON: %s", "type", jItem);
        } else {
            String type = jItem.getString("type").toLowerCase();
            switch (type) {
                case "video": as = com.lanmetia.main.model.Video.fromJson(jItem); break;
                case "photo": as = com.lanmetia.main.model.Photo.fromJson(jItem); break;
            }
        }
        return as;
    }

    @Override
    protected @Nullable
    Object parseItem(@NonNull JSONObject jItem) throws JSONException {
        return parseMediaItem(jItem);
    }

    /**
     * @return the parsed photo and video items, or an empty list.
     */
    public @NonNull List<Category> getResults() {
        // Never null. An absent "results" array yields an empty immutable list.
        return (results != null) ? (List<Category>) results : Collections.<Category>emptyList();
    }
}
