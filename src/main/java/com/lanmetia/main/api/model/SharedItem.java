/*
 * Records a shared item's name and sharing time, built either directly through the two-argument
 * constructor or from JSON by fromJson. fromJson requires "name" and "shared_time" and converts
 * the time string with DateFormatter.parseDate, so a missing key aborts with JSONException rather
 * than leaving a field null.
 */
package com.lanmetia.main.api.model;

import com.lanmetia.main.session.DateFormatter;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedItem implements Serializable {

    private String name;
    private Date sharedTime;

    public SharedItem() {}

    public SharedItem(String name, Date sharedTime) {
        this.name = name;
        this.sharedTime = sharedTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getSharedTime() {
        return sharedTime;
    }

    public void setSharedTime(Date sharedTime) {
        this.sharedTime = sharedTime;
    }

    public static SharedItem fromJson(JSONObject object) throws JSONException {
        SharedItem item = new SharedItem();

        item.setName(object.getString("name"));
        item.setSharedTime(DateFormatter.parseDate(object.getString("shared_time")));

        return item;
    }
}
