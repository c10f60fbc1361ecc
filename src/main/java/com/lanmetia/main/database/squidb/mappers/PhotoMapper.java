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
     * The caller supplies photoModel, so one instance can be reused across cursor rows. Each call
     * still returns a new Photo.
     */
    public Photo mapCursor(b_2 cursor, PhotoModel photoModel) {
        photoModel.H();
        photoModel.a(cursor, PhotoModel.PROPERTIES);
        return toPhoto(photoModel);
    }

    public Photo toPhoto(PhotoModel entry) {
        Photo photo = null;
        // Rows with a null id give null rather than an empty Photo.
        if (entry != null && entry.getId() != null) {
            photo = new Photo();
            photo.setId(entry.getId());
            photo.setMomentId(entry.getMomentId());
            // takenAt is kept as a formatted string and goes through parseDate/formatDate in both
            // directions.
            photo.setTakenAt(parseDate(entry.getTakenAt()));
            photo.setUrl(entry.getUrl());
            photo.setWidth(entry.getWidth());
            photo.setHeight(entry.getHeight());
            photo.setThumbnailUrl(entry.getThumbnailUrl());
            photo.setLocalPath(entry.getLocalPath());
            photo.setQualityScore(entry.getQualityScore());
            photo.setFavorite(entry.isFavorite());
            photo.setHidden(entry.isHidden());
            photo.setFaceTags(parseTags(entry));
        }
        return photo;
    }

    private FaceTag[] parseTags(PhotoModel entry) {
        // Face tags are stored as a JSON array string and read back as FaceTag[].
        return GSON.a(entry.getFaceTags(), FaceTag[].class);
    }

    public void applyToModel(Photo photo, PhotoModel model) {
        model.H();
        model.setId(photo.getId());
        model.setMomentId(photo.getMomentId());
        // A null takenAt is stored as null.
        model.setTakenAt(formatDate(photo.getTakenAt()));
        model.setUrl(photo.getUrl());
        model.setWidth(photo.getWidth());
        model.setHeight(photo.getHeight());
        model.setThumbnailUrl(photo.getThumbnailUrl());
        model.setLocalPath(photo.getLocalPath());
        model.setQualityScore(photo.getQualityScore());
        model.setFavorite(photo.isFavorite());
        model.setHidden(photo.isHidden());
        model.setFaceTags(toJson(photo.getFaceTags()));
    }

    private static String toJson(List tagPositionList) {
        return GSON.a(tagPositionList);
    }
}
