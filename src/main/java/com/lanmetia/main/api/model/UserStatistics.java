/*
 * Holds a user's moment and photo counts, read from a JSON object.
 */
package com.lanmetia.main.api.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model for the "statistics" object of a user.
 */
public class UserStatistics implements Serializable {

    private int momentCount;
    private int photoCount;

    public int getMomentCount() {
        return momentCount;
    }

    public void setMomentCount(int momentCount) {
        this.momentCount = momentCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public static UserStatistics fromJson(JSONObject json) {
        UserStatistics statistics = new UserStatistics();
        // optInt gives 0 for a missing key or a value that is not a number, so an absent count
        // reads as 0 instead of failing the parse.
        statistics.setMomentCount(json.optInt("moment_count"));
        statistics.setPhotoCount(json.optInt("photo_count"));
        return statistics;
    }
}
