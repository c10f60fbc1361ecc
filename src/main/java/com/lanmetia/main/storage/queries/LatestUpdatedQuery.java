/*
 * Carries no data; its type alone selects getLatestUpdatedTimelineEntry.
 */
package com.lanmetia.main.storage.queries;

public class LatestUpdatedQuery {
    public LatestUpdatedQuery() {
    }
}
