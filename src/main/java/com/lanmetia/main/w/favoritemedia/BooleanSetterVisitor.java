package com.lanmetia.main.w.favoritemedia;

import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.Video;

/**
 * Writes the fixed value to the trimmed flag of the photo, or to the favorite flag of the video's entry.
 */
public class BooleanSetterVisitor implements MediaVisitor
{
    private final boolean value;

    public BooleanSetterVisitor(boolean value) {
        this.value = value;
    }

    @Override
    public void visitPhoto(Photo photo) {
        photo.setTrimmed(value);
    }

    @Override
    public void visitVideo(Video video) {
        video.getEntry().setFavorite(Boolean.valueOf(value));
    }
}
