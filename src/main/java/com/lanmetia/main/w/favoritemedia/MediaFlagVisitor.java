package com.lanmetia.main.w.favoritemedia;

import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.Video;

public class MediaFlagVisitor implements MediaVisitor
{
    /**
     * Mirrors the trimmed flag of the photo, or the favorite flag of the video's entry.
     */
    public boolean flag;

    @Override
    public void visitPhoto(Photo photo) {
        flag = photo.isTrimmed();
    }

    @Override
    public void visitVideo(Video video) {
        flag = video.getEntry().isFavorite();
    }
}
