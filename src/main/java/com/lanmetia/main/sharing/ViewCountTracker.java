package com.lanmetia.main.sharing;

import android.support.annotation.NonNull;

import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Video;

/**
 * Visitor that reports a moment with its photo count, or a video, to {@link AnalyticsTracker}
 */
public class ViewCountTracker extends EventVisitorAdapter {
    private final String source;

    /**
     * @param source the source passed to {@link AnalyticsTracker}
     */
    public ViewCountTracker(String source) {
        this.source = source;
    }

    @Override
    public void visitMoment(@NonNull Moment momentEntry) {
        // Moments pass their photo count along with the source; for example, a moment with 3
        // photos passes 3. Videos report no count.
        AnalyticsTracker.trackDeleteWithCount("moment", source, momentEntry.getPhotos().size());
    }

    @Override
    public void visitVideo(@NonNull Video video) {
        AnalyticsTracker.trackDelete("video", source);
    }

}
