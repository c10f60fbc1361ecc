/*
 * A serializable photo record parsed from JSON with its URLs, size, flags, quality score and face
 * tags, plus a reference to its Moment that Moment.setPhotos keeps up. Equality and hash use only
 * the uuid, so indexOf, remove and Moment's list comparison treat photos with the same uuid as one
 * photo. faces stays null when none were set or parsed; getFaces then returns an empty list, and
 * addFace creates the list on first use.
 */
package com.lanmetia.main.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.FaceTag;
import com.lanmetia.main.core.types.Category;
import com.lanmetia.main.exception.MissingRenderException;
import com.lanmetia.main.session.DateFormatter;
import com.lanmetia.main.w.favoritemedia.MediaVisitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Photo implements Category, Serializable {
    private String uuid;
    private String momentUuid;
    private Date takenAt;
    private String url;
    private int width;
    private int height;
    private String thumbUrl;
    private String hdUrl;
    private double qualityScore;
    private boolean trimmed;
    private boolean favorite;

    @Nullable
    private List faces;

    /**
     * Set by Moment.setPhotos; fromJson leaves it null.
     */
    private Moment moment;
    
    public Photo() {
    }
    
    @Override
    public String getId() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMomentUuid() {
        return momentUuid;
    }

    public void setMomentUuid(String momentUuid) {
        this.momentUuid = momentUuid;
    }

    public Date getTakenAt() {
        return takenAt;
    }

    public void setTakenAt(Date takenAt) {
        this.takenAt = takenAt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public double getQualityScore() {
        return qualityScore;
    }

    public void setQualityScore(double qualityScore) {
        this.qualityScore = qualityScore;
    }

    public boolean isTrimmed() {
        return trimmed;
    }

    public void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }

    @Deprecated
    public void deprecatedNoOp() {}

    @NonNull
    public List getFaces() {
        // Returns the live list when present, so changes made by callers reach this photo; the
        // empty list returned for null is immutable.
        return faces != null ? faces : Collections.emptyList();
    }

    public void setFaces(@Nullable List faces) {
        // Copies the argument, so later changes to the caller's list do not affect this photo.
        this.faces = faces != null ? new ArrayList(faces) : null;
    }

    public void setFaces(@Nullable FaceTag[] faces) {
        setFaces(faces != null ? Arrays.asList(faces) : null);
    }

    public void addFace(FaceTag faceTag) {
        if (faces == null) faces = new ArrayList();

        // Matching uses FaceTag.equals: an equal tag is replaced in place, and a new tag goes to
        // the front.
        int index = faces.indexOf(faceTag);

        if (index >= 0)
            faces.set(index, faceTag);
        else
            faces.add(0, faceTag);
    }

    public void removeFace(FaceTag faceTag) {
        if(faces != null)
            faces.remove(faceTag);
    }

    public boolean hasFaceWithTag(@NonNull String userId)
    {
        if(faces == null || faces.isEmpty())
            return false;

        for(Object each : faces)
        {
            FaceTag face = (FaceTag)each;
            // Compares each face's tagged user uuid with userId and stops at the first match.
            if(face.getTagged().getUuid().equals(userId))
                return true;
        }

        return false;
    }
    
    @Override
    public MediaVisitor accept(MediaVisitor visitor)
    {
        visitor.visitPhoto(this);
        return visitor;
    }

    public static Photo fromJson(JSONObject photoJson) throws JSONException
    {
        Photo photo = new Photo();
        photo.setUuid(photoJson.getString("uuid"));
        // optString yields an empty string when moment_uuid is missing, so momentUuid is a string
        // after parsing, never null.
        photo.setMomentUuid(photoJson.optString("moment_uuid"));
        photo.setTakenAt(DateFormatter.parseDate(photoJson.optString("taken_at_local")));
        JSONObject renders = photoJson.getJSONObject("renders");

        // Each missing render is passed to com.c.a.a_2.a, and parsing carries on; the later
        // getJSONObject for that render then throws JSONException, so the report comes before a
        // failed parse.
        if(!renders.has("g1_smartphone"))
        {
            com.c.a.a_2.a(new MissingRenderException(photo.getMomentUuid(), photo.getId(), "g1_smartphone"));
        }

        if(!renders.has("g1_thumb_square"))
        {
            com.c.a.a_2.a(new MissingRenderException(photo.getMomentUuid(), photo.getId(), "g1_thumb_square"));
        }

        if(!renders.has("g1_hd"))
        {
            com.c.a.a_2.a(new MissingRenderException(photo.getMomentUuid(), photo.getId(), "g1_hd"));
        }

        JSONObject smartphoneSize = renders.getJSONObject("g1_smartphone");
        photo.setUrl(smartphoneSize.getString("url"));

        // Width and height come only from the g1_smartphone render's size object, and both are
        // required.
        JSONObject size = smartphoneSize.getJSONObject("size");
        photo.setWidth(size.getInt("width"));
        photo.setHeight(size.getInt("height"));

        // The app reads thumbUrl for the HD image (saving, sharing, the hdThumbUrl column) and
        // hdUrl for the square thumbnails.
        photo.setThumbUrl(renders.getJSONObject("g1_hd").getString("url"));
        photo.setHdUrl(renders.getJSONObject("g1_thumb_square").getString("url"));

        // These optional fields fall back to false, false and 0.0 when absent.
        photo.setTrimmed(photoJson.optBoolean("trim", false));
        photo.setFavorite(photoJson.optBoolean("favorite"));
        photo.setQualityScore(photoJson.optDouble("quality_score", 0.0));

        // Extract faces
        JSONArray facesArray = photoJson.optJSONArray("faces");

        // Without a faces array, faces stays null rather than becoming an empty list.
        if(facesArray != null)
        {
            int facesLength = facesArray.length();
            List faces = new ArrayList(facesLength);

            for(int i = 0; i < facesLength; i++)
            {
                FaceTag face = FaceTag.fromJson(facesArray.getJSONObject(i));
                faces.add(face);
            }

            photo.setFaces(faces);
        }

        return photo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than using instanceof, so an instance of a subclass never
        // equals a plain Photo.
        if (o == null || getClass() != o.getClass()) return false;

        Photo photo = (Photo) o;

        // Two photos whose uuids are both null compare equal.
        return uuid != null ? uuid.equals(photo.uuid) : photo.uuid == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: 0 for a null uuid, otherwise the uuid's hash.
        return uuid != null ? uuid.hashCode() : 0;
    }
}
