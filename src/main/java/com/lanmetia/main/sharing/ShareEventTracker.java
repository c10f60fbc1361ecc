/*
 * Sends AnalyticsTracker.trackComment a type label together with the fixed source. For a moment,
 * the label depends on whether the user id from PreferenceStore is among the entry's tagged users:
 * it is "tagged in moment" if so and "shared moment" otherwise. Videos send "video", and comments
 * send nothing.
 */
package com.lanmetia.main.sharing;

import android.support.annotation.NonNull;

import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.preferences.PreferenceStore;

/**
 * A visitor that reports the visited item's type to {@link AnalyticsTracker} for a given source.
 */
public class ShareEventTracker extends EventVisitorAdapter {
    private final String source;

    public ShareEventTracker(String source) {
        this.source = source;
    }

    @Override
    public void visitMoment(@NonNull Moment momentEntry) {
        String type = momentEntry.getTimelineEntry().hasTaggedUser(PreferenceStore.getUuid())
            ? "tagged in moment" : "shared moment";

        track(type);
    }

    private void track(String type) {
        AnalyticsTracker.trackComment(type, source);
    }

    @Override
    public void visitVideo(@NonNull Video video) {
        track("video");
    }

}
