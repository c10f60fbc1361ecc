package com.lanmetia.main.storage.queries;

import android.support.annotation.NonNull;

import org.b.a.m;

/**
 * Query for the timeline entries whose start timestamp falls inside an interval.
 */
public class WithinIntervalQuery {
    @NonNull
    public final m interval;

    public static WithinIntervalQuery forDay(@NonNull org.b.a.b_2 day) {
        // Both bounds are derived from the same day value: this one becomes the start and the next
        // line the end.
        org.b.a.b_2 dayStart = day.f().e().g().e();
        org.b.a.b_2 dayEnd = day.f().d().g().d();
        m interval = new m(dayStart, dayEnd);
        return new WithinIntervalQuery(interval);
    }

    public WithinIntervalQuery(@NonNull m interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        return "WithinIntervalQuery{interval=" + this.interval + '}';
    }
}
