/*
 * Builds a picture source from one JSON thumbnail record: fromJson reads the "g1_hd" object under
 * "renders" and takes its "url" and its "size" width and height. getUrl, required by
 * CoverPhotosCollageView.PhotoSource, just returns getUrl3, so both give the same stored URL.
 */
package com.lanmetia.main.model;

import android.support.annotation.NonNull;

import com.lanmetia.main.view.CoverPhotosCollageView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Thumbnail implements CoverPhotosCollageView.PhotoSource, Serializable {
    private String url;
    private int width;
    private int height;

    @NonNull
    public String getUrl3() {
        return url;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String getUrl() {
        return getUrl3();
    }

    @NonNull
    public static Thumbnail fromJson(JSONObject object) throws JSONException {
        final Thumbnail thumbnail = new Thumbnail();
        final JSONObject renders = object.getJSONObject("renders");
        final JSONObject g1_hd = renders.getJSONObject("g1_hd");
        thumbnail.setUrl(g1_hd.getString("url"));
        final JSONObject size = g1_hd.getJSONObject("size");
        thumbnail.setWidth(size.getInt("width"));
        thumbnail.setHeight(size.getInt("height"));
        return thumbnail;
    }
}
