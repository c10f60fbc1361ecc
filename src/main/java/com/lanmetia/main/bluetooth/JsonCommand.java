/*
 * Builds one JSON command object shaped as {"command": name, "parameters": {...}}. The parameters
 * object is created on the first put and reused after that, and toJsonString serializes the
 * result. A JSONException is logged and swallowed, never rethrown.
 */
package com.lanmetia.main.bluetooth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCommand {
    /**
     * Example: new JsonCommand("a", "k", 5).toJsonString() gives
     * {"command":"a","parameters":{"k":5}}; a command with no puts has no parameters key.
     */
    private JSONObject json = new JSONObject();

    /**
     * Constructor that adds one string parameter to the command.
     */
    public JsonCommand(String name, String key, String value) {
        // The chained this(name) call has to be the first statement, so the command entry is set
        // before the parameter is added.
        this(name);
        putString(key, value);
    }

    /**
     * Constructor that adds one int parameter to the command.
     */
    public JsonCommand(String name, String key, int value) {
        this(name);
        putInt(key, value);
    }

    /**
     * Constructor with name as a parameter only
     */
    public JsonCommand(String name) {
        try {
            json.put("command", name);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Failed to create json command with input: %s", name);
        }
    }

    public void putString(String key, String value) {
        try {
            // Checking has first keeps earlier parameters. Putting the same key again overwrites
            // its value, and a null value removes the key rather than storing JSON null.
            if (!json.has("parameters")) json.put("parameters", new JSONObject());
            json.getJSONObject("parameters").put(key, value);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "failed to add key: %s, value: %s to json object %s", key, value, json.toString());
        }
    }

    public void putInt(String key, int value) {
        try {
            if (!json.has("parameters")) json.put("parameters", new JSONObject());
            // Same lazy creation as putString; the int is stored as a JSON number.
            json.getJSONObject("parameters").put(key, value);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "failed to add key: %s, value: %d to json object %s", key, value, json.toString());
        }
    }

    public void putArray(String key, JSONArray value) {
        try {
            if (!json.has("parameters")) json.put("parameters", new JSONObject());
            // Same lazy creation as putString, with the array placed under key.
            json.getJSONObject("parameters").put(key, value);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "failed to add key: %s, value: %d to json object %s", key, value, json.toString());
        }
    }

    public void putBoolean(String key, final boolean value) {
        try {
            if (!json.has("parameters")) json.put("parameters", new JSONObject());
            // Same lazy creation as putString; the value is stored as a JSON boolean.
            json.getJSONObject("parameters").put(key, value);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "failed to add key: %s, value: %d to json object %s", key, value, json.toString());
        }
    }

    /**
     * Serializes on every call, so the string reflects all puts made so far.
     */
    public String toJsonString() {
        return json.toString();
    }
}
