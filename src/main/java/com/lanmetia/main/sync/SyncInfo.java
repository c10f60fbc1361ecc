/*
 * Holds, in final fields, a timeline entry's id and update time. This is the point an incremental
 * sync resumes from, and it is compared against the newest stored entry to decide whether another
 * sync is needed.
 */
package com.lanmetia.main.sync;

import java.util.Date;

/***************************************************************************************************
 * Simple POJO for storing sync information.
 **************************************************************************************************/
public class SyncInfo {

    public final String timelineEntryUuid;
    public final Date timelineEntryUpdated;

    public SyncInfo(String timelineEntryUuid, Date timelineEntryUpdated) {
        this.timelineEntryUuid = timelineEntryUuid;
        this.timelineEntryUpdated = timelineEntryUpdated;
    }

    @Override
    public String toString() {
        return "SyncInfo{" +
            "timelineEntryUuid='" + timelineEntryUuid + '\'' +
            ", timelineEntryUpdated=" + timelineEntryUpdated +
            '}';
    }

}
