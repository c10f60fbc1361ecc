/*
 * Holds a list of User objects parsed from a JSON page and never hands out a null list.
 */
package com.lanmetia.main.api.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a list of users parsed from the "results" array, as ItemList does for notifications.
 */
public class UserProfileList implements Serializable {

    private List<User> items;

    /**
     * Creates the list lazily, so a page parsed without a "results" array, or one given null
     * through setItems, still yields an empty list.
     */
    public @NonNull List<User> getItems() {
        if (items == null) {
            items = new ArrayList<User>();
        }
        return items;
    }

    public void setItems(List<User> items) {
        this.items = items;
    }

    public static UserProfileList fromJson(JSONObject json) throws JSONException {
        UserProfileList userList = new UserProfileList();
        List<User> items = new ArrayList<User>();

        // optJSONArray gives null when the key is missing or is not an array; then items stays
        // unset and getItems returns an empty list. An element that is not an object makes
        // getJSONObject throw, which fails the whole parse.
        JSONArray array = json.optJSONArray("results");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                items.add(User.fromJson(array.getJSONObject(i)));
            }
            userList.setItems(items);
        }
        return userList;
    }
}
