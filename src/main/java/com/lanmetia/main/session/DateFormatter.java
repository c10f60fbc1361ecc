/*
 * Parses and prints dates with shared static Joda-Time formatters and one SimpleDateFormat: RFC
 * 1123 timestamps, ISO-style timestamps with or without time and fraction, long "weekday, month
 * day" text with an English ordinal suffix, device-styled times of day and compact file-name
 * stamps. Methods that check for null input return null for it.
 */
package com.lanmetia.main.session;

import android.support.annotation.NonNull;

import com.lanmetia.main.NarrativeApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    private static org.joda.time.format.DateTimeFormatter dayNameFormatter = org.joda.time.format.DateTimeFormat.forPattern("EEEE");
    private static final org.joda.time.format.DateTimeParser[] isoParsers = {
            // date only
            org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").getParser(),
            // normal time + timezone
            org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").getParser(),
            // with 6 digit milliseconds
            org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ").getParser(),
    };
    /**
     * append(null, isoParsers) lets the parser accept any of the three patterns, and
     * withOffsetParsed keeps the offset written in the string instead of converting to the default
     * zone.
     */
    private static final org.joda.time.format.DateTimeFormatter isoParser =
            new org.joda.time.format.DateTimeFormatterBuilder().append(null, isoParsers).toFormatter().withOffsetParsed();
    private static final org.joda.time.format.DateTimeFormatter dayMonthFormatter = org.joda.time.format.DateTimeFormat.forPattern("EEEE, MMMM d").withLocale(Locale.US);
    /**
     * Locale.US fixes English names such as "Mon" and "Jan", and the zone is UTC to match the
     * literal GMT.
     */
    private static final org.joda.time.format.DateTimeFormatter rfc1123Formatter = org.joda.time.format.DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withLocale(Locale.US).withZoneUTC();
    private static final org.joda.time.format.DateTimeFormatter isoTimeFormatter = org.joda.time.format.ISODateTimeFormat.dateTime().withZoneUTC();
    private static final SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    private static final org.joda.time.format.DateTimeFormatter fileNameFormatter = org.joda.time.format.DateTimeFormat.forPattern("yyyyMMdd-HHmmss");
    /**
     * Indexed by day of month from 1 to 31, so index 0 is never read by formatDayWithOrdinal; day
     * 11 gives "th" and day 22 gives "nd".
     */
    static String[] ordinalSuffixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "st"};

    public static String ordinalSuffix(int number) {
        // Numbers below 20 are used whole so 11, 12 and 13 end in "th"; from 20 the last digit
        // decides, so 22 gives 2 and "nd", and 30 gives 0 and "th".
        int i = (number >= 20) ? number % 10 : number;
        switch (i) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static org.joda.time.DateTime parseDateTime(String dateString) {
        return rfc1123Formatter.parseDateTime(dateString);
    }

    public static CharSequence formatLongDate(@NonNull org.joda.time.DateTime dateString) {
        // The suffix uses the day of month in the DateTime's own zone, so a date on the 3rd gets
        // "rd".
        return RawResourceReader.formatText(dayMonthFormatter.print(dateString)) + ordinalSuffix(dateString.get(org.joda.time.DateTimeFieldType.dayOfMonth()));
    }

    public static String formatDayWithOrdinal(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        // The day is taken in the device's default time zone, the same zone the new DateTime below
        // uses.
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String suffix = ordinalSuffixes[day];
        return dayMonthFormatter.print(new org.joda.time.DateTime(date)) + suffix;
    }

    public static String formatIsoTime(@NonNull org.joda.time.DateTime dateTime) {
        return isoTimeFormatter.print(dateTime);
    }

    public static org.joda.time.DateTime parseLocalDateTime(String dateString) {
        // Null or empty gives null; text matching none of the patterns makes parseDateTime throw
        // IllegalArgumentException.
        return ((dateString == null) || (dateString.length() == 0)) ? null : isoParser.parseDateTime(dateString);
    }

    public static Date parseDate(String date) {
        // A null or 0 length String passed in gives null.
        org.joda.time.DateTime dateTime = DateFormatter.parseLocalDateTime(date);
        return dateTime == null ? null : dateTime.toDate();
    }

    public static String formatDateTimeTime(org.joda.time.DateTime dateTime) {
        return dateTime == null ? null : formatTimeOfDay(dateTime.toDate());
    }

    public static String formatTimeOfDay(Date date) {
        // Follows the device's 12- or 24-hour setting through the application context.
        return (date == null) ? null : android.text.format.DateFormat.getTimeFormat(NarrativeApplication.getInstance()).format(date);
    }

    public static String formatFileTimestamp(Date date) {
        // Prints local time as yyyyMMdd-HHmmss, year through seconds with only the hyphen as
        // separator.
        return fileTimestampFormat.format(date);
    }

    public static String formatFileName(org.joda.time.LocalDateTime date) {
        return fileNameFormatter.print(date);
    }
}
