/*
 * Storage contract for timeline entries with their moment and video parts: single and bulk writes,
 * removal of one entry, ordered or interval-bounded lists, and single lookups by uuid, direction
 * or latest update. SquidTimelineRepository implements it over the database, and
 * EventPublishingTimelineRepository wraps any implementation to post events on writes.
 */
package com.lanmetia.main.storage.timeline;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.storage.queries.LatestUpdatedQuery;
import com.lanmetia.main.storage.queries.MomentSummaryQuery;
import com.lanmetia.main.storage.queries.PhotosForMomentQuery;
import com.lanmetia.main.storage.queries.TimelineDirectionQuery;
import com.lanmetia.main.storage.queries.UuidQuery;
import com.lanmetia.main.storage.queries.WithinIntervalQuery;

import java.util.List;

public interface TimelineRepository {
    void save(@NonNull TimelineEntry timelineEntry);

    /**
     * In SquidTimelineRepository, true means a stored entry row matched the uuid; the event
     * wrapper posts only when this is true.
     */
    boolean update(@NonNull TimelineEntry timelineEntry);

    void purge(TimelineEntry entry);

    List<TimelineEntry> getTimelineEntries(TimelineDirectionQuery query);

    List<TimelineEntry> getTimelineEntriesInInterval(WithinIntervalQuery query);

    @Nullable
    TimelineEntry getFirstTimelineEntry(TimelineDirectionQuery query);

    @Nullable
    Moment getMoment(PhotosForMomentQuery query);

    @Nullable
    Video getMomentSummary(MomentSummaryQuery query);

    @Nullable
    TimelineEntry getTimelineEntryByUuid(UuidQuery query);

    @Nullable
    TimelineEntry getLatestUpdatedTimelineEntry(LatestUpdatedQuery query);

    void saveAll(List<TimelineEntry> timelineEntries);

    void clear();
}
