/*
 * Decorates another TimelineRepository and announces writes on the default EventBus. Reads pass
 * straight to the delegate. save, saveAll, update and purge call the delegate first and post only
 * after it returns, so an exception there means no event. Saves and successful updates post one
 * ItemWrapper per entry, purges post an ItemHolder, and clear posts nothing.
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
import com.lanmetia.main.holder.ItemHolder;
import com.lanmetia.main.holder.ItemWrapper;

import java.util.List;

public class EventPublishingTimelineRepository implements TimelineRepository {
    private TimelineRepository delegate;
    private org.greenrobot.eventbus.EventBus eventBus;

    /**
     * The bus is the default instance, captured once here; subscribers must register on
     * EventBus.getDefault() to see these events.
     */
    public EventPublishingTimelineRepository(TimelineRepository delegate) {
        this.delegate = delegate;
        this.eventBus = org.greenrobot.eventbus.EventBus.getDefault();
    }

    @Override
    public List<TimelineEntry> getTimelineEntries(TimelineDirectionQuery query) {
        return this.delegate.getTimelineEntries(query);
    }

    @Override
    public List<TimelineEntry> getTimelineEntriesInInterval(WithinIntervalQuery query) {
        return this.delegate.getTimelineEntriesInInterval(query);
    }

    /**
     * The delegate stores the whole list before any event is posted, then one ItemWrapper goes out
     * per entry in list order; an empty list posts nothing.
     */
    @Override
    public void saveAll(List<TimelineEntry> timelineEntries) {
        this.delegate.saveAll(timelineEntries);
        this.postAllSaved(timelineEntries);
    }

    @Override
    public Moment getMoment(PhotosForMomentQuery query) {
        return this.delegate.getMoment(query);
    }

    @Override
    @Nullable
    public Video getMomentSummary(MomentSummaryQuery query) {
        return this.delegate.getMomentSummary(query);
    }

    @Override
    @Nullable
    public TimelineEntry getTimelineEntryByUuid(UuidQuery query) {
        return this.delegate.getTimelineEntryByUuid(query);
    }

    @Override
    public TimelineEntry getLatestUpdatedTimelineEntry(LatestUpdatedQuery query) {
        return this.delegate.getLatestUpdatedTimelineEntry(query);
    }

    @Override
    @Nullable
    public TimelineEntry getFirstTimelineEntry(TimelineDirectionQuery query) {
        return this.delegate.getFirstTimelineEntry(query);
    }

    @Override
    public void save(@NonNull TimelineEntry timelineEntry) {
        this.delegate.save(timelineEntry);
        this.postSaved(timelineEntry);
    }

    @Override
    public boolean update(@NonNull TimelineEntry timelineEntry) {
        boolean result = this.delegate.update(timelineEntry);
        // An update that matched nothing posts no event.
        if(result) {
            this.postUpdated(timelineEntry);
        }

        return result;
    }

    /**
     * The single entry is wrapped in an array only to reuse the varargs helper.
     */
    @Override
    public void purge(TimelineEntry entry) {
        this.delegate.purge(entry);
        this.postRemoved(new TimelineEntry[]{entry});
    }

    /**
     * No event is posted here, so subscribers are not told that entries were dropped.
     */
    @Override
    public void clear() {
        this.delegate.clear();
    }

    private void postAllSaved(List<TimelineEntry> timelineEntries) {
        for (TimelineEntry timelineEntry : timelineEntries) {
            this.postSaved(timelineEntry);
        }
    }

    private void postSaved(TimelineEntry entry) {
        this.eventBus.post(new ItemWrapper(entry));
    }

    /**
     * Posts the same event type as postSaved, so subscribers cannot tell an update from a save by
     * event type.
     */
    private void postUpdated(TimelineEntry entry) {
        this.eventBus.post(new ItemWrapper(entry));
    }

    private void postRemoved(TimelineEntry... entries) {
        for (TimelineEntry entry : entries) {
            // Purged entries get a separate event type from saved and updated ones.
            this.eventBus.post(new ItemHolder(entry));
        }
    }
}
