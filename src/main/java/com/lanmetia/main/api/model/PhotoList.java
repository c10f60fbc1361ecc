/*
 * Parses the "results" array of a response into Photo objects from the model package using
 * Photo.fromJson. The list is set only when "results" is present, so getPhotos returns null for a
 * response without it; an entry that is not a JSON object makes fromJson throw JSONException.
 */
package com.lanmetia.main.api.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a list of photos parsed from the "results" array.
 */
public class PhotoList implements Serializable {

    private ArrayList photos;

    public ArrayList getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList photos) {
        this.photos = photos;
    }

    public static PhotoList fromJson(JSONObject json) throws JSONException {
        PhotoList photoList = new PhotoList();
        ArrayList photos = new ArrayList();

        JSONArray array = json.optJSONArray("results");

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                photos.add(com.lanmetia.main.model.Photo.fromJson(array.getJSONObject(i)));
            }
            photoList.setPhotos(photos);
        }

        return photoList;
    }
}
