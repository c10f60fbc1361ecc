/*
 * Turns an activity event JSON object into a serializable event through fromJson, which requires
 * all five keys and parses "timestamp" into a Joda DateTime via DateFormatter. Callers can read
 * only the target uuid and test the action name; every field is set through private setters during
 * parsing.
 */
package com.lanmetia.main.api.model;

import android.support.annotation.NonNull;

import com.lanmetia.main.session.DateFormatter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for an activity event JSON object with the keys
 * "actor_uuid", "target_uuid", "target_model", "action" and "timestamp".
 */
public class ActivityEvent implements Serializable {

    private String uuid;
    private org.joda.time.DateTime timestamp;
    private String action;
    private String targetModel;
    private String targetUuid;
    /**
     * The "actor_uuid" value is stored in the uuid field.
     */
    private void setActorUuid(String actorUuid) { uuid = actorUuid; }
    public String getTargetUuid() { return targetUuid; }

    private void setTargetUuid(String targetUuid) { this.targetUuid = targetUuid; }

    private void setTargetModel(String targetModel) { this.targetModel = targetModel; }

    /**
     * Compares case-insensitively, so "LIKE" matches "like"; a null action gives false.
     */
    public boolean isAction(@NonNull String name) {
        return name.equalsIgnoreCase(action);
    }
    private void setAction(String action) {
        this.action = action;
    }

    private void setTimestamp(org.joda.time.DateTime timestamp) {
        this.timestamp = timestamp;
    }
    /**
     * A missing key makes getString throw JSONException, so no partial event is ever returned.
     */
    public static ActivityEvent fromJson(JSONObject object) throws JSONException {
        ActivityEvent item = new ActivityEvent();
        item.setActorUuid(object.getString("actor_uuid"));
        item.setTargetUuid(object.getString("target_uuid"));
        item.setTargetModel(object.getString("target_model"));
        item.setAction(object.getString("action"));
        item.setTimestamp(DateFormatter.parseLocalDateTime(object.getString("timestamp")));
        return item;
    }
}
