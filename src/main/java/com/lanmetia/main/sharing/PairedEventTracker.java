/*
 * Reports a share through AnalyticsTracker.trackShare, passing the item type ("moment" or "video")
 * followed by the two strings fixed at construction. Comment visits fall back to the adapter's
 * empty method and report nothing.
 */
package com.lanmetia.main.sharing;

import android.support.annotation.NonNull;

import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Video;

/**
 * Track a paired event
 */
public class PairedEventTracker extends EventVisitorAdapter {

    private final String first;
    private final String second;

    public PairedEventTracker(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void visitMoment(@NonNull Moment momentEntry) {
        track("moment");
    }

    private void track(String type) {
        AnalyticsTracker.trackShare(type, first, second);
    }

    @Override
    public void visitVideo(@NonNull Video video) {
        track("video");
    }
}
