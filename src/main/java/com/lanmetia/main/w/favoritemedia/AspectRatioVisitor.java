/*
 * Computes the width-to-height ratio of the visited media into the public ratio field, which the
 * caller reads after the visit.
 */
package com.lanmetia.main.w.favoritemedia;

import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.Thumbnail;
import com.lanmetia.main.model.Video;

public class AspectRatioVisitor implements MediaVisitor
{
    public double ratio;

    @Override
    public void visitPhoto(Photo photo) {
        // Example: 1920 by 1080 gives about 1.778. Floating-point division means a height of 0
        // yields Infinity or NaN rather than an exception.
        ratio = (double) photo.getWidth() / (double) photo.getHeight();
    }

    @Override
    public void visitVideo(Video video)
    {
        if (video.getThumbnails().isEmpty()) {
            // A video without thumbnails defaults to square
            ratio = 1;
        } else {
            // Only the first thumbnail sets the ratio of a video.
            Thumbnail thumbnail = (Thumbnail) video.getThumbnails().get(0);
            ratio = (double) thumbnail.getWidth() / (double) thumbnail.getHeight();
        }
    }
}
