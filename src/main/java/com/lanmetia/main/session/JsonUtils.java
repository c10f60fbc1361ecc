/*
 * Reads optional string fields from a JSONObject, giving null or a fallback when the key is absent
 * or holds JSON null.
 */
package com.lanmetia.main.session;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    @Nullable
    public static String optString(@NonNull String name, @NonNull JSONObject json) throws JSONException {
        // isNull is true both when the key is missing and when its value is JSON null.
        if (json.isNull(name)) {
            return null;
        } else {
            return json.getString(name);
        }
    }

    @NonNull
    public static String optStringOrDefault(@NonNull String name, @NonNull String fallback, @NonNull JSONObject json) throws JSONException {
        String value = optString(name, json);
        // An empty string is returned as it is, not replaced by the fallback.
        return (value != null) ? value : fallback;
    }

}
