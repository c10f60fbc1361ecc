/*
 * Converts between PhotoModel rows and Photo objects, either from a model or straight from a query
 * cursor. Dates are kept as ISO text through BaseMapper, and face tags are kept as a JSON array.
 * applyToModel writes every field that toPhoto reads, so the two directions mirror each other.
 */
package com.lanmetia.main.database.squidb.mappers;

import com.lanmetia.main.api.model.FaceTag;
import com.lanmetia.main.database.squidb.models.PhotoModel;
import com.lanmetia.main.model.Photo;
import com.yahoo.squidb.data.b_2;

import java.util.List;

public class PhotoMapper extends BaseMapper {

    public PhotoMapper() {
    }

    /**
     * Calls H() and a() on the caller's model with the cursor and PhotoModel.PROPERTIES, then
     * converts that model through toPhoto.
     */
    public Photo mapCursor(b_2 cursor, PhotoModel photoModel) {
        photoModel.H();
        photoModel.a(cursor, PhotoModel.PROPERTIES);
        return toPhoto(photoModel);
    }

    public Photo toPhoto(PhotoModel entry) {
        Photo photo = null;
        // A missing model, or one with a null id, yields null.
        if (entry != null && entry.getId() != null) {
            photo = new Photo();
            photo.setUuid(entry.getUuid());
            photo.setMomentUuid(entry.getMomentUuid());
            // Text written by formatDate in applyToModel parses back to the same instant.
            photo.setTakenAt(parseDate(entry.getTakenAtLocal()));
            photo.setUrl(entry.getSmartphoneUrl());
            photo.setWidth(entry.getSmartphoneWidth());
            photo.setHeight(entry.getSmartphoneHeight());
            photo.setThumbUrl(entry.getHdThumbUrl());
            photo.setHdUrl(entry.getHdUrl());
            photo.setQualityScore(entry.getQualityScore());
            photo.setFavorite(entry.getFavorite());
            photo.setTrimmed(entry.getTrim());
            photo.setFaces(parseTags(entry));
        }
        return photo;
    }

    private FaceTag[] parseTags(PhotoModel entry) {
        // Returns null when the column is null.
        return GSON.fromJson(entry.getFaceTagsJson(), FaceTag[].class);
    }

    public void applyToModel(Photo photo, PhotoModel model) {
        model.H();
        model.setUuid(photo.getId());
        model.setMomentUuid(photo.getMomentUuid());
        model.setTakenAtLocal(formatDate(photo.getTakenAt()));
        model.setSmartphoneUrl(photo.getUrl());
        model.setSmartphoneWidth(photo.getWidth());
        model.setSmartphoneHeight(photo.getHeight());
        model.setHdThumbUrl(photo.getThumbUrl());
        model.setHdUrl(photo.getHdUrl());
        model.setQualityScore(photo.getQualityScore());
        model.setFavorite(photo.isFavorite());
        model.setTrim(photo.isTrimmed());
        // Written as a JSON array and read back by parseTags as a FaceTag array.
        model.setFaceTagsJson(toJson(photo.getFaces()));
    }

    private static String toJson(List tagPositionList) {
        return GSON.toJson(tagPositionList, List.class);
    }
}
