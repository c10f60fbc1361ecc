/*
 * Formats a count of seconds as time remaining by converting it to a Joda period and printing
 * hours, minutes and seconds with h, m and s suffixes and spaces between printed fields.
 */
package com.lanmetia.main.format;

import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.Period;

public class TimeLeftFormat {
    public static CharSequence formatTimeLeft(int timeLeft) {
        // The standard conversion splits the seconds into hours, minutes and seconds, so 3725
        // becomes 1 hour, 2 minutes and 5 seconds.
        Period period = org.joda.time.Duration.standardSeconds(timeLeft).toPeriod();
        return new PeriodFormatterBuilder()
                .appendHours().appendSuffix("h").appendSeparatorIfFieldsBefore(" ")
                .appendMinutes().appendSuffix("m").appendSeparatorIfFieldsBefore(" ")
                .appendSeconds().appendSuffix("s").appendSeparatorIfFieldsBefore(" left")
                .toFormatter()
                .print(period);
    }
}
