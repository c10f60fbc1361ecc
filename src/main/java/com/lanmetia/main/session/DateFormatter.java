package com.lanmetia.main.session;

import android.support.annotation.NonNull;

import com.lanmetia.main.NarrativeApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    private static org.b.a.e.b_2 dayNameFormatter = org.b.a.e.a_2.a("EEEE");
    private static final org.b.a.e.d_2[] isoParsers = {
            // date only
            org.b.a.e.a_2.a("yyyy-MM-dd").b(),
            // normal time + timezone
            org.b.a.e.a_2.a("yyyy-MM-dd'T'HH:mm:ssZ").b(),
            // with 6 digit milliseconds
            org.b.a.e.a_2.a("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ").b(),
    };
    private static final org.b.a.e.b_2 isoParser =
            new org.b.a.e.c_2().a(null, isoParsers).a().e();
    private static final org.b.a.e.b_2 dayMonthFormatter = org.b.a.e.a_2.a("EEEE, MMMM d").a(Locale.US);
    private static final org.b.a.e.b_2 rfc1123Formatter = org.b.a.e.a_2.a("EEE, dd MMM yyyy HH:mm:ss 'GMT'").a(Locale.US).f();
    private static final org.b.a.e.b_2 isoTimeFormatter = org.b.a.e.j.c().f();
    private static final SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyyMMdd-hhmmss");
    private static final org.b.a.e.b_2 fileNameFormatter = org.b.a.e.a_2.a("yyyyMMdd-hhmmss");
    /**
     * Indexed by day of month, 1..31. Index 0 is never read for a real date. For example, 22 gives
     * "nd" and 31 gives "st".
     */
    static String[] ordinalSuffixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "st"};

    /**
     * Numbers below 20 are matched whole, so 11, 12 and 13 give "th". From 20 up only the last
     * digit counts: 21 gives "st", 23 gives "rd", 30 gives "th".
     */
    public static String ordinalSuffix(int number) {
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

    public static org.b.a.b_2 parseDateTime(String dateString) {
        return rfc1123Formatter.b(dateString);
    }

    public static CharSequence formatLongDate(@NonNull org.b.a.b_2 dateString) {
        return RawResourceReader.formatText(dayMonthFormatter.a(dateString)) + ordinalSuffix(dateString.b(org.b.a.d_2.m()));
    }

    /**
     * A null date gives null. The day is taken in the default time zone.
     */
    public static String formatDayWithOrdinal(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String suffix = ordinalSuffixes[day];
        return dayMonthFormatter.a(new org.b.a.b_2(date)) + suffix;
    }

    public static String formatIsoTime(@NonNull org.b.a.b_2 dateTime) {
        return isoTimeFormatter.a(dateTime);
    }

    /**
     * A null or empty string gives null instead of a parse error.
     */
    public static org.b.a.b_2 parseLocalDateTime(String dateString) {
        return ((dateString == null) || (dateString.length() == 0)) ? null : isoParser.b(dateString);
    }

    public static Date parseDate(String date) {
        // TODO: Handle edge cases of a null or 0 length String passed in.
        return DateFormatter.parseLocalDateTime(date).m();
    }

    /**
     * A null dateTime gives null.
     */
    public static String formatDateTimeTime(org.b.a.b_2 dateTime) {
        return dateTime == null ? null : formatTimeOfDay(dateTime.m());
    }

    /**
     * Uses the device's 12- or 24-hour setting. A null date gives null.
     */
    public static String formatTimeOfDay(Date date) {
        return (date == null) ? null : android.text.format.DateFormat.getTimeFormat(NarrativeApplication.getInstance()).format(date);
    }

    public static String formatFileTimestamp(Date date) {
        return fileTimestampFormat.format(date);
    }

    public static String formatFileName(org.b.a.x date) {
        return fileNameFormatter.a(date);
    }
}
