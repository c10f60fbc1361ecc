/*
 * Holds process-wide storage objects behind static getters, each created on first use. The
 * timeline chain is a SquidTimelineRepository over the shared NarrativeDatabase instance, wrapped
 * in an EventPublishingTimelineRepository. getTimelineRepository hands out that wrapper, so saves,
 * updates and purges made through it also post EventBus events. The change registry is likewise an
 * event-posting wrapper around an in-memory registry. clearAll empties the timeline, change and
 * pending stores together.
 */
package com.lanmetia.main.storage;

import com.lanmetia.main.database.squidb.NarrativeDatabase;
import com.lanmetia.main.storage.changes.ChangeRegistry;
import com.lanmetia.main.storage.changes.EventBusChangeRegistry;
import com.lanmetia.main.storage.changes.InMemoryChangeRegistry;
import com.lanmetia.main.storage.gcm.GcmDataMessageRepository;
import com.lanmetia.main.storage.gcm.SquidGcmDataMessageRepository;
import com.lanmetia.main.storage.pending.InMemoryPendingItemStore;
import com.lanmetia.main.storage.pending.PendingItemStore;
import com.lanmetia.main.storage.timeline.EventPublishingTimelineRepository;
import com.lanmetia.main.storage.timeline.SquidTimelineRepository;
import com.lanmetia.main.storage.timeline.TimelineRepository;

public class RepositoryProvider {
    private static TimelineRepository eventTimelineRepository;
    private static TimelineRepository squidTimelineRepository;
    private static ChangeRegistry changeRegistry;
    private static PendingItemStore pendingItemStore;
    private static GcmDataMessageRepository gcmDataMessageRepository;

    public static TimelineRepository getTimelineRepository() {
        return getEventTimelineRepository();
    }

    /**
     * Being static synchronized, this method and getSquidTimelineRepository share the class lock,
     * so concurrent first calls build one wrapper over one database-backed repository; the nested
     * call re-enters the same lock.
     */
    public static synchronized TimelineRepository getEventTimelineRepository() {
        if (eventTimelineRepository == null) {
            eventTimelineRepository = new EventPublishingTimelineRepository(getSquidTimelineRepository());
        }

        return eventTimelineRepository;
    }

    /**
     * Writes made on the object returned here bypass the wrapper and post no events.
     */
    public static synchronized TimelineRepository getSquidTimelineRepository() {
        if (squidTimelineRepository == null) {
            NarrativeDatabase database = NarrativeDatabase.getInstance();
            squidTimelineRepository = new SquidTimelineRepository(database);
        }

        return squidTimelineRepository;
    }

    public static ChangeRegistry getChangeRegistry() {
        if (changeRegistry == null) {
            changeRegistry = new EventBusChangeRegistry(new InMemoryChangeRegistry());
        }

        return changeRegistry;
    }

    public static PendingItemStore getPendingItemStore() {
        if (pendingItemStore == null) {
            pendingItemStore = new InMemoryPendingItemStore();
        }

        return pendingItemStore;
    }

    public static GcmDataMessageRepository getGcmDataMessageRepository() {
        if (gcmDataMessageRepository == null) {
            NarrativeDatabase database = NarrativeDatabase.getInstance();
            gcmDataMessageRepository = new SquidGcmDataMessageRepository(database);
        }

        return gcmDataMessageRepository;
    }

    /**
     * Each getter creates its object if needed, so a first call here builds the repositories; the
     * GCM message repository is not cleared.
     */
    public static void clearAll() {
        getTimelineRepository().clear();
        getChangeRegistry().clear();
        getPendingItemStore().clear();
    }
}
