/*
 * Reports through AnalyticsTracker.trackReport with the source given at construction, using the
 * label "shared moment" for moment visits. Comment visits inherit the empty adapter method and
 * report nothing.
 */
package com.lanmetia.main.sharing;

import android.support.annotation.NonNull;

import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Video;

public class SharedMomentTracker extends EventVisitorAdapter {

    private String source;

    public SharedMomentTracker(String source) {
        this.source = source;
    }

    @Override
    public void visitMoment(@NonNull Moment momentEntry) {
        track("shared moment");
    }

    private void track(String type) {
        AnalyticsTracker.trackReport(type, source);
    }

    @Override
    public void visitVideo(@NonNull Video video) {
        track("shared moment");
    }
}
