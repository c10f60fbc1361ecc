/*
 * Table model for a "video" table whose columns are a row id, a video UUID, five render URLs for
 * 240p through 1080p, and a thumbnails JSON string. Each column is a static property field, the
 * fields are collected in PROPERTIES, and the chainable getters and setters read and write values
 * keyed by those properties.
 */
package com.lanmetia.main.database.squidb.models;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.a.o;
import com.yahoo.squidb.a.w;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

public class VideoModel extends TableModel
{
    /* specializing properties */
    public static final o[] PROPERTIES = new o[8];
    /**
     * The table constraint makes an insert with an existing videoUuid replace the old row, so the
     * table keeps one row per UUID. PROPERTIES is handed over while still empty; the static block
     * below fills that same array.
     */
    public static final w TABLE = new w(VideoModel.class, PROPERTIES, "video", null, "UNIQUE(videoUuid) ON CONFLICT REPLACE");

    /**
     * With AUTOINCREMENT, SQLite assigns this id on insert and never reuses the id of a deleted
     * row.
     */
    public static final o.d_2 ID = new o.d_2(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    static {
        VideoModel.TABLE.a(ID);
    }

    public static final o.g VIDEO_UUID = new o.g(TABLE, "videoUuid");
    public static final o.g RENDER_URL_240_P = new o.g(TABLE, "renderUrl240p");
    public static final o.g RENDER_URL_360_P = new o.g(TABLE, "renderUrl360p");
    public static final o.g RENDER_URL_480_P = new o.g(TABLE, "renderUrl480p");
    public static final o.g RENDER_URL_720_P = new o.g(TABLE, "renderUrl720p");
    public static final o.g RENDER_URL_1080_P = new o.g(TABLE, "renderUrl1080p");
    public static final o.g THUMBNAILS_JSON = new o.g(TABLE, "thumbnailsJson");

    static {
        // Slots follow the column declaration order; the array has exactly eight slots, so adding
        // a column means enlarging it and adding an entry here.
        PROPERTIES[0] = ID;
        PROPERTIES[1] = VIDEO_UUID;
        PROPERTIES[2] = RENDER_URL_240_P;
        PROPERTIES[3] = RENDER_URL_360_P;
        PROPERTIES[4] = RENDER_URL_480_P;
        PROPERTIES[5] = RENDER_URL_720_P;
        PROPERTIES[6] = RENDER_URL_1080_P;
        PROPERTIES[7] = THUMBNAILS_JSON;
    }


    /**
     * Nothing in this class puts values into this map.
     */
    protected static final ContentValues defaultValues = new ContentValues();
    @Override
    public o.d_2 a() {
        return ID;
    }
    /**
     * clone and the override below both go through copy, which casts the superclass result to
     * VideoModel.
     */
    @Override
    public Object clone() {
        return copy();
    }
    @Override
    public TableModel b(long $) {
        return setId($);
    }
    /**
     * Parcelable.CREATOR field that Android looks up to recreate VideoModel instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<VideoModel> CREATOR = new AbstractModel.b_2(VideoModel.class);
    @Override
    public ContentValues b() {
        return defaultValues;
    }
    @Override
    public AbstractModel k() {
        return copy();
    }
    public VideoModel copy() {
        return (VideoModel) super.k();
    }

    /* getters and setters */
    public String getVideoUuid() {
        return a(VIDEO_UUID);
    }

    public VideoModel setVideoUuid(String value) {
        b(VIDEO_UUID, value);
        return this;
    }

    public String getRenderUrl240p() {
        return a(RENDER_URL_240_P);
    }

    public VideoModel setRenderUrl240p(String value) {
        b(RENDER_URL_240_P, value);
        return this;
    }

    public String getRenderUrl360p() {
        return a(RENDER_URL_360_P);
    }

    public VideoModel setRenderUrl360p(String value) {
        b(RENDER_URL_360_P, value);
        return this;
    }

    public String getRenderUrl480p() {
        return a(RENDER_URL_480_P);
    }

    public VideoModel setRenderUrl480p(String value) {
        b(RENDER_URL_480_P, value);
        return this;
    }

    public String getRenderUrl720p() {
        return a(RENDER_URL_720_P);
    }

    public VideoModel setRenderUrl720p(String value) {
        b(RENDER_URL_720_P, value);
        return this;
    }

    public String getRenderUrl1080p() {
        return a(RENDER_URL_1080_P);
    }

    public VideoModel setRenderUrl1080p(String value) {
        b(RENDER_URL_1080_P, value);
        return this;
    }

    public String getThumbnailsJson() {
        return a(THUMBNAILS_JSON);
    }

    public VideoModel setThumbnailsJson(String value) {
        b(THUMBNAILS_JSON, value);
        return this;
    }

    /**
     * Returns this so the id setter chains with the column setters.
     */
    public VideoModel setId(long value) {
        super.b(value);
        return this;
    }
}
