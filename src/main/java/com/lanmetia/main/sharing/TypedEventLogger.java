/*
 * Reports likes or unlikes of moments and videos to AnalyticsTracker, where kind selects the call:
 * 1 means trackLike and 2 means trackUnlike, matching forLike and forUnlike. A moment is labelled
 * "tagged in moment" when the stored user id is tagged on its entry, and "shared moment"
 * otherwise. Videos use "video".
 */
package com.lanmetia.main.sharing;

import android.support.annotation.NonNull;

import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.preferences.PreferenceStore;

/**
 * Typed general-purpose item tracker
 */
public class TypedEventLogger extends EventVisitorAdapter {

    private final int kind;
    private final String source;

    public static TypedEventLogger forLike(String source) {
        return new TypedEventLogger(1, source);
    }

    public static TypedEventLogger forUnlike(String source) {
        return new TypedEventLogger(2, source);
    }

    public TypedEventLogger(int kind, String source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public void visitMoment(@NonNull Moment momentEntry) {
        String type = momentEntry.getTimelineEntry().hasTaggedUser(PreferenceStore.getUuid())
            ? "tagged in moment" : "shared moment";

        dispatch(type);
    }

    private void dispatch(String type) {
        // The public constructor accepts any int, and a kind other than 1 or 2 matches no case, so
        // it reports nothing.
        switch(kind) {
            case 1:
                AnalyticsTracker.trackLike(type, source);
                break;
            case 2:
                AnalyticsTracker.trackUnlike(type, source);
                break;
        }
    }

    @Override
    public void visitVideo(@NonNull Video video) {
        dispatch("video");
    }
}
