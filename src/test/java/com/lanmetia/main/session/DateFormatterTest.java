/*
 * Checks DateFormatter's static helpers. These are ordinal suffixes and the day table built from
 * them, long dates, 24-hour file names, the server timestamp forms parseLocalDateTime accepts, and
 * an HTTP date formatted back as ISO UTC.
 */
package com.lanmetia.main.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateFormatterTest {

    @Test
    public void ordinalSuffixMatchesTeensWholeAndLastDigitFromTwenty() {
        // 1, 2 and 3 take st, nd and rd. 11 to 13 take th as whole numbers. From 21 on, the last
        // digit decides, so 21 gives st, 23 gives rd and 30 gives th.
        assertEquals("st", DateFormatter.ordinalSuffix(1));
        assertEquals("nd", DateFormatter.ordinalSuffix(2));
        assertEquals("rd", DateFormatter.ordinalSuffix(3));
        assertEquals("th", DateFormatter.ordinalSuffix(11));
        assertEquals("th", DateFormatter.ordinalSuffix(13));
        assertEquals("st", DateFormatter.ordinalSuffix(21));
        assertEquals("rd", DateFormatter.ordinalSuffix(23));
        assertEquals("th", DateFormatter.ordinalSuffix(30));
        assertEquals("st", DateFormatter.ordinalSuffix(31));
        // the day-of-month table used by formatDayWithOrdinal gives the same suffix for every day
        for (int day = 1; day <= 31; day++) {
            // ordinalSuffixes is indexed directly by day of month. Slot 0 is not checked.
            assertEquals("day " + day, DateFormatter.ordinalSuffix(day), DateFormatter.ordinalSuffixes[day]);
        }
    }

    @Test
    public void longDateIsDayNameMonthAndOrdinalDay() {
        // The zone is fixed to UTC so the day name does not shift with the machine's zone.
        DateTime date = new DateTime(2016, 1, 22, 10, 0, DateTimeZone.UTC);

        // Day 22 ends in 2 outside the teens, so it takes nd.
        assertEquals("Friday, January 22nd", DateFormatter.formatLongDate(date).toString());
    }

    @Test
    public void fileNamesKeepTheAfternoonApartFromTheMorning() {
        // 17:00 becomes 170000 rather than a 12-hour 050000, so afternoon and morning names never
        // collide.
        assertEquals("20160502-170000", DateFormatter.formatFileName(new LocalDateTime(2016, 5, 2, 17, 0)));
        assertEquals("20160502-153200", DateFormatter.formatFileTimestamp(new GregorianCalendar(2016, Calendar.MAY, 2, 15, 32).getTime()));
    }

    @Test
    public void parsesServerTimestampsInEachAcceptedForm() {
        // Null and empty input both give null instead of throwing.
        assertNull(DateFormatter.parseLocalDateTime(null));
        assertNull(DateFormatter.parseLocalDateTime(""));

        // The microsecond fraction is accepted. The hour stays 10 because the result keeps the
        // +0200 zone, which gives an offset of 2 * 3600 * 1000 = 7,200,000 ms.
        DateTime full = DateFormatter.parseLocalDateTime("2016-05-01T10:20:30.123456+0200");
        assertEquals(10, full.getHourOfDay());
        assertEquals(2 * 3600 * 1000, full.getZone().getOffset(full));
        // A trailing Z and a bare date are accepted too.
        assertEquals(20, DateFormatter.parseLocalDateTime("2016-05-01T10:20:30Z").getMinuteOfHour());
        assertEquals(1, DateFormatter.parseLocalDateTime("2016-05-01").getDayOfMonth());
    }

    @Test
    public void httpDateAndQueryTimeAreUtc() {
        // This is an RFC 1123 date in GMT. Formatting it back gives UTC with milliseconds and a Z.
        DateTime date = DateFormatter.parseDateTime("Sun, 01 May 2016 10:20:30 GMT");

        assertEquals("2016-05-01T10:20:30.000Z", DateFormatter.formatIsoTime(date));
    }
}
