/*
 * Holds one photo record with twelve columns besides ID, mixing String, Integer, Double and
 * Boolean values, as the getters' casts show. Static fields initialize top to bottom. The 13-slot
 * PROPERTIES array goes to TABLE while empty, ID is registered with TABLE, and the columns are
 * built. The last static block then fills slot 0 with ID and slots 1 to 12 in declaration order.
 * Getters cast a(...) results, so null passes through and a mismatched stored type throws
 * ClassCastException, while setters store through b(...) and return this.
 */
package com.lanmetia.main.database.squidb.models;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.a.o;
import com.yahoo.squidb.a.w;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

public class PhotoModel extends TableModel {
    /**
     * The size must stay at 13 to match the assignments below; a smaller size throws during class
     * initialization, and a larger one leaves trailing null slots.
     */
    public static final o[] PROPERTIES
            = new o[13];
    /**
     * SQLite constraint text: inserting a photo whose uuid already exists deletes the old row and
     * inserts the new one rather than failing.
     */
    public static final w TABLE
            = new w(PhotoModel.class,
            PROPERTIES, "photo", null, "UNIQUE(uuid) ON CONFLICT REPLACE");
    public static final o.d_2 ID
            = new o.d_2(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    static {
        TABLE.a(ID);
    }

    public static final o.g UUID = new o.g(TABLE, "uuid");
    public static final o.g MOMENT_UUID = new o.g(TABLE, "momentUuid");
    public static final o.g TAKEN_AT_LOCAL = new o.g(TABLE, "takenAtLocal");
    public static final o.g SMARTPHONE_URL = new o.g(TABLE, "smartphoneUrl");
    /**
     * Width and height are read back as Integer. They are two independent columns, and nothing
     * checks that both are set together.
     */
    public static final o.c_2 SMARTPHONE_WIDTH = new o.c_2(TABLE, "smartphoneWidth");
    public static final o.c_2 SMARTPHONE_HEIGHT = new o.c_2(TABLE, "smartphoneHeight");
    public static final o.g HD_URL = new o.g(TABLE, "hdUrl");
    public static final o.g HD_THUMB_URL = new o.g(TABLE, "hdThumbUrl");
    /**
     * Read back as Double; setQualityScore accepts any Double, including null, with no range check
     * here.
     */
    public static final o.b_2 QUALITY_SCORE = new o.b_2(TABLE, "qualityScore");
    public static final o.a_2 FAVORITE = new o.a_2(TABLE, "favorite");
    public static final o.a_2 TRIM = new o.a_2(TABLE, "trim");
    public static final o.g FACE_TAGS_JSON = new o.g(TABLE, "faceTagsJson");

    static {
        PROPERTIES[0] = ID;
        PROPERTIES[1] = UUID;
        PROPERTIES[2] = MOMENT_UUID;
        PROPERTIES[3] = TAKEN_AT_LOCAL;
        PROPERTIES[4] = SMARTPHONE_URL;
        PROPERTIES[5] = SMARTPHONE_WIDTH;
        PROPERTIES[6] = SMARTPHONE_HEIGHT;
        PROPERTIES[7] = HD_URL;
        PROPERTIES[8] = HD_THUMB_URL;
        PROPERTIES[9] = QUALITY_SCORE;
        PROPERTIES[10] = FAVORITE;
        PROPERTIES[11] = TRIM;
        PROPERTIES[12] = FACE_TAGS_JSON;
    }

    protected static final ContentValues values = new ContentValues();
    public static final Parcelable.Creator CREATOR = new AbstractModel.b_2(PhotoModel.class);

    /**
     * This override routes into setId, which calls super.b(id) directly so that b(long) and setId
     * do not call each other endlessly.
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
     * Calls super.k(), not k(): k() and clone() both delegate to copy(), so calling k() here would
     * recurse until StackOverflowError.
     */
    public PhotoModel copy() {
        return (PhotoModel) super.k();
    }

    public String getUuid() {
        return (String) a(UUID);
    }

    public PhotoModel setUuid(String uuid) {
        b(UUID, uuid);
        return this;
    }

    public String getMomentUuid() {
        return (String) a(MOMENT_UUID);
    }

    public PhotoModel setMomentUuid(String momentUuid) {
        b(MOMENT_UUID, momentUuid);
        return this;
    }

    public String getTakenAtLocal() {
        return (String) a(TAKEN_AT_LOCAL);
    }

    public PhotoModel setTakenAtLocal(String takenAtLocal) {
        b(TAKEN_AT_LOCAL, takenAtLocal);
        return this;
    }

    public String getSmartphoneUrl() {
        return (String) a(SMARTPHONE_URL);
    }

    public PhotoModel setSmartphoneUrl(String smartphoneUrl) {
        b(SMARTPHONE_URL, smartphoneUrl);
        return this;
    }

    public Integer getSmartphoneWidth() {
        return (Integer) a(SMARTPHONE_WIDTH);
    }

    public PhotoModel setSmartphoneWidth(Integer smartphoneWidth) {
        b(SMARTPHONE_WIDTH, smartphoneWidth);
        return this;
    }

    public Integer getSmartphoneHeight() {
        return (Integer) a(SMARTPHONE_HEIGHT);
    }

    public PhotoModel setSmartphoneHeight(Integer smartphoneHeight) {
        b(SMARTPHONE_HEIGHT, smartphoneHeight);
        return this;
    }

    public String getHdUrl() {
        return (String) a(HD_URL);
    }

    public PhotoModel setHdUrl(String hdUrl) {
        b(HD_URL, hdUrl);
        return this;
    }

    public String getHdThumbUrl() {
        return (String) a(HD_THUMB_URL);
    }

    public PhotoModel setHdThumbUrl(String hdThumbUrl) {
        b(HD_THUMB_URL, hdThumbUrl);
        return this;
    }

    public Double getQualityScore() {
        return (Double) a(QUALITY_SCORE);
    }

    public PhotoModel setQualityScore(Double qualityScore) {
        b(QUALITY_SCORE, qualityScore);
        return this;
    }

    /**
     * May return null. Unboxing it in an if throws NullPointerException, while
     * Boolean.TRUE.equals(getFavorite()) treats null as false.
     */
    public Boolean getFavorite() {
        return (Boolean) a(FAVORITE);
    }

    public PhotoModel setFavorite(Boolean favorite) {
        b(FAVORITE, favorite);
        return this;
    }

    public Boolean getTrim() {
        return (Boolean) a(TRIM);
    }

    public PhotoModel setTrim(Boolean trim) {
        b(TRIM, trim);
        return this;
    }

    public String getFaceTagsJson() {
        return (String) a(FACE_TAGS_JSON);
    }

    public PhotoModel setFaceTagsJson(String faceTagsJson) {
        b(FACE_TAGS_JSON, faceTagsJson);
        return this;
    }

    public PhotoModel setId(long id) {
        super.b(id);
        return this;
    }
}
