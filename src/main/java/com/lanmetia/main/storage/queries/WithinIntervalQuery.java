package com.lanmetia.main.storage.queries;

import android.support.annotation.NonNull;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Query for the timeline entries whose start timestamp falls inside an interval.
 */
public class WithinIntervalQuery {
    @NonNull
    public final Interval interval;

    public static WithinIntervalQuery forDay(@NonNull DateTime day) {
        // Both bounds are derived from the same day value: the first and the last instant of its
        // month, the span MonthFragment's grid marks days from.
        DateTime dayStart = day.dayOfMonth().withMinimumValue().millisOfDay().withMinimumValue();
        DateTime dayEnd = day.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();
        Interval interval = new Interval(dayStart, dayEnd);
        return new WithinIntervalQuery(interval);
    }

    public WithinIntervalQuery(@NonNull Interval interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        return "WithinIntervalQuery{interval=" + this.interval + '}';
    }
}
