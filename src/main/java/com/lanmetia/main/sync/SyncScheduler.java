package com.lanmetia.main.sync;

import android.content.ContentResolver;
import android.os.Bundle;

import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.LatestUpdatedQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.session.AccountUtils;

import java.util.Date;

/***************************************************************************************************
 * Determines whether a sync is needed and if so requests one.
 **************************************************************************************************/
public class SyncScheduler {

    private TimelineRepository entryStore = RepositoryProvider.getTimelineRepository();

    /**
     * Request a new sync with the server. The SyncAdapter will run soon.
     */
    public static void requestSync() {
        Bundle bundle = new Bundle();
        // A manual sync ignores backoff and auto-sync settings, and an expedited one runs ahead of
        // queued syncs.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
        ContentResolver.requestSync(AccountUtils.getAccount(), "com.lanmetia.main.provider", bundle);
    }

    /**
     * Determine if a new sync is needed.
     *
     * @return True if a new sync is needed, false otherwise.
     */
    boolean needsSync(SyncInfo syncInfo) {
        LatestUpdatedQuery q = new LatestUpdatedQuery();
        TimelineEntry latestEntry = entryStore.getLatestUpdatedTimelineEntry(q);
        // An empty database leaves nothing to compare, so no further sync is needed.
        if (latestEntry == null) {
            return false;
        } else if (syncInfo == null) {
            // The run started with no sync point, but entries are stored now, so another pass
            // follows.
            return true;
        }
        String latestEntryUuid = latestEntry.getId();
        Date latestEntryUpdateTime = latestEntry.getUpdated();
        String lastSyncedEntryUuid = syncInfo.timelineEntryUuid;
        Date lastSyncedEntryUpdateTime = syncInfo.timelineEntryUpdated;
        // Either condition suffices; a new id or a later time for the same id means a change was
        // made after the sync point.
        return !latestEntryUuid.equals(lastSyncedEntryUuid)
            || latestEntryUpdateTime.after(lastSyncedEntryUpdateTime);
    }

}
