// Stand-in for SquiDB's AbstractModel: a row's values read from the database and the values set since.
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.squidb.a.o;

import java.lang.reflect.Array;

public abstract class AbstractModel implements Parcelable, Cloneable {
    ContentValues values = new ContentValues();
    ContentValues setValues = new ContentValues();

    /** Default values of the model's columns. */
    public abstract ContentValues b();

    @SuppressWarnings("unchecked")
    public <T> T a(o<T> property) {
        String column = property.e();
        if (setValues.containsKey(column)) {
            return (T) setValues.get(column);
        } else if (values.containsKey(column)) {
            return (T) values.get(column);
        }
        // A property that is found nowhere gives null here, whereas SquiDB's AbstractModel throws
        // UnsupportedOperationException for a property that was not read or set and has no
        // default.
        return (T) b().get(column);
    }

    public <T> void b(o<T> property, T value) {
        put(setValues, property.e(), value);
    }

    /** Clears every value, the id too. */
    public void H() {
        values = new ContentValues();
        setValues = new ContentValues();
    }

    public void a(com.yahoo.squidb.data.b_2 cursor, o... properties) {
        values = new ContentValues();
        setValues = new ContentValues();
        for (o property : properties) {
            put(values, property.e(), cursor.get(property));
        }
    }

    public AbstractModel k() {
        try {
            AbstractModel copy = (AbstractModel) super.clone();
            copy.values = new ContentValues(values);
            copy.setValues = new ContentValues(setValues);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Makes the set values the saved ones. */
    void markSaved() {
        values.putAll(setValues);
        setValues = new ContentValues();
    }

    static void put(ContentValues target, String column, Object value) {
        if (value == null) {
            target.putNull(column);
        } else if (value instanceof Boolean) {
            target.put(column, (Boolean) value);
        } else if (value instanceof Integer) {
            target.put(column, (Integer) value);
        } else if (value instanceof Long) {
            target.put(column, (Long) value);
        } else if (value instanceof Double) {
            target.put(column, (Double) value);
        } else {
            // Float, Short, Byte and byte[] values are stored as strings here, whereas SquiDB
            // keeps each of them in its own ContentValues type.
            target.put(column, String.valueOf(value));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values, flags);
        dest.writeParcelable(setValues, flags);
    }

    public static class b_2<T extends AbstractModel> implements Parcelable.Creator<T> {
        private final Class<T> modelClass;

        public b_2(Class<T> modelClass) {
            this.modelClass = modelClass;
        }

        @Override
        public T createFromParcel(Parcel source) {
            try {
                T model = modelClass.newInstance();
                model.values = source.readParcelable(ContentValues.class.getClassLoader());
                model.setValues = source.readParcelable(ContentValues.class.getClassLoader());
                return model;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            return (T[]) Array.newInstance(modelClass, size);
        }
    }
}
