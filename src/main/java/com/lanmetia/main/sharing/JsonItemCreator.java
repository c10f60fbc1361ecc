/*
 * Builds a new TimelineEntry from the JSON given at construction, using the visited item only to
 * choose which kind to build; its own data is never read. For a moment or a video, it parses the
 * JSON into both the model and a TimelineEntry, links the resulting entry back to the new model,
 * and stores it for getItem. A comment visit changes nothing.
 */
package com.lanmetia.main.sharing;

import android.support.annotation.NonNull;

import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Convert from Json to TimelineEntry
 */
public class JsonItemCreator implements ItemVisitor {
    @NonNull private final JSONObject json;
    private TimelineEntry item;

    public JsonItemCreator(@NonNull JSONObject json) {
        this.json = json;
    }

    @Override
    public void visitMoment(@NonNull Moment momentEntry) {
        try {
            Moment moment = new Moment(json, TimelineEntry.fromJson(json));
            item = moment.getTimelineEntry();
            // This back-link lets a caller holding only the returned entry reach the moment just
            // parsed.
            item.setMomentEntry(moment);

        } catch (JSONException e) {
            // The exception goes to Timber.e and is not rethrown, so item keeps its previous value,
            // which is null if nothing parsed yet.
            Timber.e(e, "Failed to create new Moment from JSON");
        }
    }

    @Override
    public void visitVideo(@NonNull Video video) {
        try {
            Video newVideo = new Video(json, TimelineEntry.fromJson(json));
            item = newVideo.getEntry();
            item.setVideoEntry(newVideo);
        } catch (JSONException e) {
            Timber.e(e, "Failed to create new Video from JSON");
        }
    }

    @Override
    public void visitComment(@NonNull Comment comment) {
    }

    /**
     * Returns null until a moment or video visit has parsed successfully; otherwise it returns the
     * result of the last successful parse.
     */
    public TimelineEntry getItem() {
        return item;
    }

}
