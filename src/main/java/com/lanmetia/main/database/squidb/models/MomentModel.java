/*
 * Holds one moment record: an ID, a momentUuid and a coverPhotosJson string, set up in the same
 * static order as the other models here. PROPERTIES is passed to TABLE while still all null and is
 * filled only by the last static block, with ID first. Getters cast the result of a(...) to
 * String, and setters pass through b(...) and return this for chaining.
 */
package com.lanmetia.main.database.squidb.models;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.a.o;
import com.yahoo.squidb.a.w;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

public class MomentModel extends TableModel {
    /**
     * Three slots hold ID plus two columns, so adding a column means raising this size as well.
     */
    public static final o[] PROPERTIES = new o[3];
    /**
     * SQLite constraint text: a second row with an existing momentUuid replaces the first, leaving
     * at most one row per momentUuid.
     */
    public static final w TABLE
            = new w(MomentModel.class,
            PROPERTIES, "moment", null, "UNIQUE(momentUuid) ON CONFLICT REPLACE");
    public static final o.d_2 ID
            = new o.d_2(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    static {
        TABLE.a(ID);
    }

    public static final o.g MOMENT_UUID = new o.g(TABLE, "momentUuid");
    public static final o.g COVER_PHOTOS_JSON = new o.g(TABLE, "coverPhotosJson");

    static {
        PROPERTIES[0] = ID;
        PROPERTIES[1] = MOMENT_UUID;
        PROPERTIES[2] = COVER_PHOTOS_JSON;
    }

    protected static final ContentValues values = new ContentValues();
    public static final Parcelable.Creator CREATOR
            = new AbstractModel.b_2(MomentModel.class);

    @Override
    public TableModel b(long id) {
        return setId(id);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public AbstractModel k() {
        return copy();
    }

    @Override
    public o.d_2 a() {
        return ID;
    }

    @Override
    public ContentValues b() {
        return values;
    }

    /**
     * Uses super.k() because clone() and k() both route here; calling k() instead would recurse
     * without end.
     */
    public MomentModel copy() {
        return (MomentModel) super.k();
    }

    public String getMomentUuid() {
        return (String) a(MOMENT_UUID);
    }

    public MomentModel setMomentUuid(String momentUuid) {
        b(MOMENT_UUID, momentUuid);
        return this;
    }

    public String getCoverPhotosJson() {
        return (String) a(COVER_PHOTOS_JSON);
    }

    public MomentModel setCoverPhotosJson(String coverPhotosJson) {
        b(COVER_PHOTOS_JSON, coverPhotosJson);
        return this;
    }

    public MomentModel setId(long id) {
        super.b(id);
        return this;
    }
}
