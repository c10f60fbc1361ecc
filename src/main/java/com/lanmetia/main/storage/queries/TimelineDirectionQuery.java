/*
 * Wraps a direction code for ordering timeline reads by start timestamp: before() gives 1 and
 * after() gives 2, and any other value adds no ordering.
 */
package com.lanmetia.main.storage.queries;

public class TimelineDirectionQuery {
    public final int direction;

    public static TimelineDirectionQuery before() {
        return new TimelineDirectionQuery(1);
    }

    public static TimelineDirectionQuery after() {
        return new TimelineDirectionQuery(2);
    }

    public TimelineDirectionQuery(int direction) {
        this.direction = direction;
    }
}
