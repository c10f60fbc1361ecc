/*
 * Converts between a MomentModel row and a Moment, keeping the cover photos as a JSON array in one
 * column.
 */
package com.lanmetia.main.database.squidb.mappers;

import android.support.annotation.NonNull;

import com.lanmetia.main.database.squidb.models.MomentModel;
import com.lanmetia.main.model.CoverPhoto;
import com.lanmetia.main.model.Moment;

public class MomentMapper extends BaseMapper {

    public MomentMapper() {
    }

    /**
     * Returns null for a null model or a null id; TimelineEntryMapper relies on that to leave the
     * entry's moment unset.
     */
    public Moment toMoment(MomentModel entry) {
        Moment moment = null;
        if (entry != null && entry.getId() != null) {
            moment = new Moment();
            moment.setUuid(entry.getMomentUuid());
            moment.setCoverPhotos(parseMomentEntries(entry));
        }
        return moment;
    }

    private static CoverPhoto[] parseMomentEntries(MomentModel entry) {
        // Gson returns null for a null column, so the moment then has a null cover photo array.
        return GSON.fromJson(entry.getCoverPhotosJson(), CoverPhoto[].class);
    }

    /**
     * Returns the same model it was given, now filled.
     */
    public MomentModel applyToModel(@NonNull Moment moment, MomentModel model) {
        model.H();
        model.setMomentUuid(moment.getId());
        model.setCoverPhotosJson(serializeEntries(moment));
        return model;
    }

    private static String serializeEntries(Moment moment) {
        return GSON.toJson(moment.getCoverPhotos());
    }

}
