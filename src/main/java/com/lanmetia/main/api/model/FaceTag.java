/*
 * Represents one face tag linking the tagging user to the tagged user, with the face and label
 * positions as two-element float arrays. fromJson fills every field from the JSON, parsing both
 * users with User.fromJson and the creation date with DateFormatter.parseDate. Identity rests on
 * the uuid alone: equals and hashCode both use it, so two tags with the same uuid count as one in
 * sets and maps.
 */
package com.lanmetia.main.api.model;

import com.lanmetia.main.session.DateFormatter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a face tag: who tagged whom, and where the face and its label are.
 */
public class FaceTag implements Serializable {

    private String uuid;
    private Date created;
    private User tagger;
    private User tagged;
    /**
     * Holds x at index 0 and y at index 1 when parsed; it stays null if the JSON array has fewer
     * than two entries.
     */
    private float[] faceCenter;
    private float[] labelCenter;
    private String url;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public User getTagger() {
        return tagger;
    }

    public void setTagger(User tagger) {
        this.tagger = tagger;
    }

    public User getTagged() {
        return tagged;
    }

    public void setTagged(User tagged) {
        this.tagged = tagged;
    }

    public float[] getFaceCenter() {
        return faceCenter;
    }

    public void setFaceCenter(float[] faceCenter) {
        this.faceCenter = faceCenter;
    }

    public void setLabelCenter(float[] labelCenter) {
        this.labelCenter = labelCenter;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "FaceTag{" +
               "uuid='" + uuid + '\'' +
               ", created=" + created +
               ", tagger=" + tagger +
               ", tagged=" + tagged +
               ", faceCenter=" + Arrays.toString(faceCenter) +
               ", labelCenter=" + Arrays.toString(labelCenter) +
               ", url='" + url + '\'' +
               '}';
    }

    public static FaceTag fromJson(JSONObject object) throws JSONException {
        FaceTag faceTag = new FaceTag();

        faceTag.setUuid(object.getString("uuid"));
        faceTag.setCreated(DateFormatter.parseDate(object.getString("created")));
        faceTag.setTagger(User.fromJson(object.getJSONObject("tagger")));
        faceTag.setTagged(User.fromJson(object.getJSONObject("tagged")));
        // Only the first two numbers are read and narrowed from double to float, so an array like
        // [0.25, 0.5, 9] becomes {0.25f, 0.5f}.
        JSONArray faceCenter = object.getJSONArray("face_center");
        if(faceCenter != null && faceCenter.length() > 1) {
            faceTag.setFaceCenter(new float[] {(float)faceCenter.getDouble(0), (float)faceCenter.getDouble(1)});
        }
        JSONArray labelCenter = object.getJSONArray("label_center");
        if(labelCenter != null && labelCenter.length() > 1) {
            faceTag.setLabelCenter(new float[] {(float)labelCenter.getDouble(0), (float)labelCenter.getDouble(1)});
        }
        // "url" is read last, so a missing url throws JSONException after everything else has been
        // parsed, and the partly filled tag is discarded.
        faceTag.setUrl(object.getString("url"));

        return faceTag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a plain FaceTag.
        if (o == null || getClass() != o.getClass()) return false;

        FaceTag tag = (FaceTag) o;
        return uuid.equals(tag.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
