/*
 * Holds a display name and a value mapped from "display_name" and "value" by Gson. toString
 * returns the display name, so converting an option to a string yields its label.
 */
package com.lanmetia.main.api.model;

import com.google.gson.annotations.SerializedName;

public class Option {

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("value")
    private String value;

    public Option() {}

    /**
     * Builds an option labelled with the given text and an empty value.
     */
    public Option(String defaultString) {
        displayName = defaultString;
        this.value = "";
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
