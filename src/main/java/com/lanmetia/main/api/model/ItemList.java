/*
 * Collects the "results" array of a response into a list of ActivityEvent objects from the model
 * package. fromJson leaves the list unset when "results" is missing, and getItems then creates an
 * empty list on its first call, so readers never get null through the getter.
 */
package com.lanmetia.main.api.model;

import android.support.annotation.NonNull;

import com.lanmetia.main.model.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a list of items parsed from the "results" array.
 */
public class ItemList implements Serializable {

    private List items;

    public @NonNull List getItems() {
        if (items == null) {
            items = new ArrayList();
        }
        return items;
    }

    /**
     * Accepts null, in which case the next getItems call replaces it with a new empty list.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public static ItemList fromJson(JSONObject json) throws JSONException {
        ItemList itemList = new ItemList();
        List items = new ArrayList();

        JSONArray array = json.optJSONArray("results");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ActivityEvent item = ActivityEvent.fromJson(array.getJSONObject(i));
                items.add(item);
            }
            itemList.setItems(items);
        }
        return itemList;
    }
}
