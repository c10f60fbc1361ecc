/*
 * Holds one gcm_data_message record as static column descriptors and typed, chainable accessors.
 * Static fields initialize in text order. PROPERTIES is allocated and passed to TABLE's
 * constructor while every slot is null. ID and seven String-valued columns are then built against
 * TABLE, and the last static block fills the array with ID at slot 0. Getters cast what a(...)
 * returns, and setters store through b(...) and return this. copy(), clone(), k(), b(long) and
 * setId each reach the superclass exactly once.
 */
package com.lanmetia.main.database.squidb.models;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.a.o;
import com.yahoo.squidb.a.w;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

public class GcmDataMessageModel extends TableModel {
    /**
     * The length 8 must equal ID plus the seven columns assigned below; one slot short throws
     * ArrayIndexOutOfBoundsException during class initialization.
     */
    public static final o[] PROPERTIES
            = new o[8];
    /**
     * The last argument is SQLite constraint text: inserting a notificationUuid that is already
     * present deletes that row and stores the new one, so each notification UUID keeps one row.
     */
    public static final w TABLE
            = new w(GcmDataMessageModel.class,
            PROPERTIES, "gcm_data_message", null, "UNIQUE(notificationUuid) ON CONFLICT REPLACE");
    public static final o.d_2 ID
            = new o.d_2(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    static {
        TABLE.a(ID);
    }

    public static final o.g NOTIFICATION_UUID = new o.g(TABLE, "notificationUuid");
    public static final o.g UUID = new o.g(TABLE, "uuid");
    public static final o.g URL = new o.g(TABLE, "url");
    public static final o.g TYPE = new o.g(TABLE, "type");
    public static final o.g MESSAGE = new o.g(TABLE, "message");
    public static final o.g TICKER = new o.g(TABLE, "ticker");
    public static final o.g AVATAR_URL = new o.g(TABLE, "avatarUrl");

    static {
        PROPERTIES[0] = ID;
        PROPERTIES[1] = NOTIFICATION_UUID;
        PROPERTIES[2] = UUID;
        PROPERTIES[3] = URL;
        PROPERTIES[4] = TYPE;
        PROPERTIES[5] = MESSAGE;
        PROPERTIES[6] = TICKER;
        PROPERTIES[7] = AVATAR_URL;
    }

    /**
     * Because this is static, b() hands the same ContentValues to every instance, and a change
     * made through one instance is visible to all of them.
     */
    protected static final ContentValues values = new ContentValues();
    public static final Parcelable.Creator CREATOR
            = new AbstractModel.b_2(GcmDataMessageModel.class);

    /**
     * Goes through setId, whose super.b(id) call keeps this override and setId from calling each
     * other forever.
     */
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
     * Calls super.k(), not k(): k() and clone() both delegate here, so calling k() would recurse
     * until StackOverflowError.
     */
    public GcmDataMessageModel copy() {
        return (GcmDataMessageModel) super.k();
    }

    public String getNotificationUuid() {
        return (String) a(NOTIFICATION_UUID);
    }

    public GcmDataMessageModel setNotificationUuid(String notificationUuid) {
        b(NOTIFICATION_UUID, notificationUuid);
        return this;
    }

    public String getUuid() {
        return (String) a(UUID);
    }

    public GcmDataMessageModel setUuid(String uuid) {
        b(UUID, uuid);
        return this;
    }

    public String getUrl() {
        return (String) a(URL);
    }

    public GcmDataMessageModel setUrl(String url) {
        b(URL, url);
        return this;
    }

    public String getType() {
        return (String) a(TYPE);
    }

    public GcmDataMessageModel setType(String type) {
        b(TYPE, type);
        return this;
    }

    public String getMessage() {
        return (String) a(MESSAGE);
    }

    public GcmDataMessageModel setMessage(String message) {
        b(MESSAGE, message);
        return this;
    }

    public String getTicker() {
        return (String) a(TICKER);
    }

    public GcmDataMessageModel setTicker(String ticker) {
        b(TICKER, ticker);
        return this;
    }

    public String getAvatarUrl() {
        return (String) a(AVATAR_URL);
    }

    public GcmDataMessageModel setAvatarUrl(String avatarUrl) {
        b(AVATAR_URL, avatarUrl);
        return this;
    }

    public GcmDataMessageModel setId(long id) {
        super.b(id);
        return this;
    }
}
