/*
 * Parses a highlight from JSON with a name, an action and integer start and end values. fromJson
 * reads all four keys with throwing getters, so a missing one aborts with JSONException; the start
 * and end values are stored as given.
 */
package com.lanmetia.main.api.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Highlight implements Serializable {

    private String name;
    private String action;
    private int start;
    private int end;

    public String getAction() {
        return action;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public static Highlight fromJson(JSONObject json) throws JSONException {
        Highlight highlight = new Highlight();

        highlight.name = json.getString("name");
        highlight.action = json.getString("action");
        highlight.start = json.getInt("start");
        highlight.end = json.getInt("end");

        return highlight;
    }
}
