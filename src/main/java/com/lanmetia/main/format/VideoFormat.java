/*
 * Produces display strings for a timeline entry: a badge, date ranges, owner descriptions,
 * location attribution, a duration and titles. Dates go through DateFormatter, or through
 * Android's DateUtils with the application context, and durations go through Joda period
 * formatters. Ownership checks choose between wording for the current user's own videos and
 * wording for other users' videos.
 */
package com.lanmetia.main.format;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.DateFormatter;
import com.lanmetia.main.session.SpanFormatter;

import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.Period;

public class VideoFormat {
    @Nullable
    public static CharSequence newLabel(@NonNull TimelineEntry entry) {
        // Highlighted entries get the "New" badge, and null means there is no badge to show.
        return entry.isHighlighted() ? "New" : null;
    }

    @NonNull
    public static CharSequence dateRange(@NonNull TimelineEntry entry) {
        return DateFormatter.formatDateTimeTime(entry.getStartTimestamp()) + " - " + DateFormatter.formatDateTimeTime(entry.getEndTimestamp());
    }

    public static CharSequence description(@NonNull TimelineEntry entry) {
        boolean isFromCurrentUser = entry.isOwnedByCurrentUser();

        // The tagged notice appears only when someone is tagged, the tags include the stored user
        // id and the entry belongs to someone else; in every other case the plain owner name is
        // returned.
        boolean showTaggedNotice = !entry.getTaggedUsers().isEmpty()
                && entry.hasTaggedUser(PreferenceStore.getUuid())
                && !isFromCurrentUser;
        return showTaggedNotice
                ? SpanFormatter.buildTaggedNotice(entry.getOwnerName())
                : entry.getOwnerName();
    }

    @NonNull
    public static CharSequence attribution(@NonNull TimelineEntry entry) {
        String street = entry.getStreet();
        String city = entry.getCity();
        String country = entry.getCountry();

        String preamble = "<font color=\"#54565a\">at </font>";
        String afterPreamble = "<font color=\"#54565a\">, </font> ";

        // Null parts are skipped, so with a null street and both city and country set, the result
        // is the city, the separator and the country; empty strings are not null and are still
        // joined.
        String location = com.google.common.base.Joiner.on(afterPreamble).skipNulls().join(street, city, country);
        // When all three parts are null, the joined text is empty and no "at" preamble is shown.
        return TextUtils.isEmpty(location) ? "" : Html.fromHtml(preamble + location);
    }

    @NonNull
    public static String formatTime(@NonNull TimelineEntry entry) {
        Period period = entry.getInterval().toPeriod();
        // printZeroAlways keeps zero minutes, and the two-digit minimum pads the seconds, so a
        // 95-second interval prints 1:35 and a 7-second interval prints 0:07.
        return new PeriodFormatterBuilder()
                .printZeroAlways()
                .appendMinutes()
                .appendSeparator(":")
                .minimumPrintedDigits(2)
                .appendSeconds()
                .toFormatter()
                .print(period);
    }

    public static String videoTitle(@NonNull TimelineEntry entry) {
        // The title embeds the start timestamp as formatDate renders it, with the time, the date
        // and abbreviated names.
        return "Narrative Video from " + formatDate(entry.getStartTimestamp());
    }

    public static String formatDate(@NonNull org.joda.time.DateTime date) {
        long time = date.getMillis();
        Context context = appContext();
        String formatted = DateUtils.formatDateTime(context, time,
                              DateUtils.FORMAT_SHOW_TIME | // Show time.
                              DateUtils.FORMAT_SHOW_DATE | // Show date.
                              DateUtils.FORMAT_ABBREV_ALL // Abbreviate all names.
        );

        return formatted;
    }

    private static Context appContext() {
        return NarrativeApplication.getInstance();
    }

    public static CharSequence title(@NonNull TimelineEntry entry) {
        // Entries owned by the current user are titled with their start time, and other entries
        // with the owner name followed by "'s Video".
        return entry.isOwnedByCurrentUser() ? DateFormatter.formatDateTimeTime(entry.getStartTimestamp())
                : String.format("%s's Video", entry.getOwnerName());
    }

    public static CharSequence subtitle(@NonNull TimelineEntry entry) {
        // Entries owned by the current user show only the ordinal day; other entries prefix it
        // with the start time and a dash.
        return entry.isOwnedByCurrentUser()
                ? DateFormatter.formatDayWithOrdinal(entry.getStartTimestamp().toDate())
                : DateFormatter.formatDateTimeTime(entry.getStartTimestamp()) +
                " - " +
                DateFormatter.formatDayWithOrdinal(entry.getStartTimestamp().toDate());
    }
}
