package com.lanmetia.main.database.squidb.mappers;

import android.support.annotation.Nullable;

import com.google.b.f;
import com.google.b.g;
import com.google.b.k;
import com.google.b.l;
import com.google.b.q;
import com.google.b.r;
import com.google.b.s;

import java.lang.reflect.Type;
import java.util.Date;

import org.b.a.e.b_2;
import org.b.a.e.j;
import org.b.a.x;

public abstract class BaseMapper {

    /**
     * All helpers below use LOCAL_DATE_TIME_FORMATTER. That keeps stored strings and parsed values
     * in one format.
     */
    public static final b_2 LOCAL_DATE_TIME_FORMATTER = j.c().e();
    public static final b_2 UTC_DATE_TIME_FORMATTER = j.c().f();

    /**
     * One shared instance with DateTypeAdapter registered. Dates inside JSON columns therefore use
     * the same string form as the date columns.
     */
    public static final f GSON = new g()
            .a(Date.class,
                    new DateTypeAdapter())
            .a();

    @Nullable
    protected static Date parseDate(String dateTimeStr) {
        org.b.a.b_2 dt = parseDateTime(dateTimeStr);
        return (dt == null ? null : dt.m());
    }

    @Nullable
    protected static org.b.a.b_2 parseDateTime(String dateTimeStr) {
        // Null in gives null out. The same holds for parseDate, formatDate and formatDateTime.
        return dateTimeStr == null ? null : LOCAL_DATE_TIME_FORMATTER.b(dateTimeStr);
    }


    @Nullable
    protected static String formatDate(Date date) {
        return date == null ? null : LOCAL_DATE_TIME_FORMATTER.a(date.getTime());
    }

    @Nullable
    protected static String formatDateTime(x dateTime) {
        return dateTime == null ? null : LOCAL_DATE_TIME_FORMATTER.a(dateTime);
    }

    /**
     * Custom Gson type adapter for converting Java dates.
     */
    public static class DateTypeAdapter implements k, s {
        /**
         * a and b override the interface methods and forward to the typed methods below, so the
         * cast lives in one place.
         */
        @Override
        public l a(Object date, Type type, r jsonSerializationContext) {
            return serialize((Date) date, type, jsonSerializationContext);
        }

        @Override
        public Object b(l jsonElement, Type type, com.google.b.j jsonDeserializationContext) {
            return deserialize(jsonElement, type, jsonDeserializationContext);
        }

        public l serialize(Date date, Type type, r jsonSerializationContext) {
            // A null date goes through formatDate and so becomes null.
            return new q(formatDate(date));
        }

        public Date deserialize(l jsonElement, Type type, com.google.b.j jsonDeserializationContext) {
            return parseDate(jsonElement.b());
        }
    }
}
