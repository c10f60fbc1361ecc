/*
 * Shared date and JSON helpers for the database mappers, which store dates as ISO-8601 text
 * columns and nested arrays as JSON strings. parseDate and parseDateTime read that text, and
 * formatDate and formatDateTime write it. GSON is built with DateTypeAdapter, so any Date inside
 * nested JSON takes the same text form.
 */
package com.lanmetia.main.database.squidb.mappers;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public abstract class BaseMapper {

    /**
     * Parsing keeps the offset written in the text, so a value ending in +01:00 yields a DateTime
     * in +01:00. Printing uses the default time zone.
     */
    public static final DateTimeFormatter LOCAL_DATE_TIME_FORMATTER = ISODateTimeFormat.dateTime().withOffsetParsed();
    /**
     * Same ISO pattern, but fixed to UTC for both parsing and printing.
     */
    public static final DateTimeFormatter UTC_DATE_TIME_FORMATTER = ISODateTimeFormat.dateTime().withZoneUTC();

    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class,
                    new DateTypeAdapter())
            .create();

    @Nullable
    protected static Date parseDate(String dateTimeStr) {
        DateTime dt = parseDateTime(dateTimeStr);
        return (dt == null ? null : dt.toDate());
    }

    @Nullable
    protected static DateTime parseDateTime(String dateTimeStr) {
        // Null text gives null; malformed text makes Joda throw IllegalArgumentException.
        return dateTimeStr == null ? null : LOCAL_DATE_TIME_FORMATTER.parseDateTime(dateTimeStr);
    }


    @Nullable
    protected static String formatDate(Date date) {
        // Prints the instant in the formatter's zone, here the JVM default, together with its
        // offset, so parseDate restores the same instant.
        return date == null ? null : LOCAL_DATE_TIME_FORMATTER.print(date.getTime());
    }

    @Nullable
    protected static String formatDateTime(ReadableInstant dateTime) {
        return dateTime == null ? null : LOCAL_DATE_TIME_FORMATTER.print(dateTime);
    }

    /**
     * Custom Gson type adapter for converting Java dates.
     */
    public static class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(formatDate(date));
        }

        @Override
        public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            // Reads the element as a string and passes it through parseDate, so the same null and
            // format rules apply.
            return parseDate(jsonElement.getAsString());
        }
    }
}
