/*
 * Stores in layoutId the favorite-item layout resource for the visited media kind. The field keeps
 * its default of 0 until a visit happens.
 */
package com.lanmetia.main.w.favoritemedia;

import com.lanmetia.main.R;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.Video;

public class PhotoLayoutSelector implements MediaVisitor
{
    public int layoutId;

    @Override
    public void visitPhoto(Photo photo) {
        layoutId = R.layout.view_favorite_photo;
    }

    @Override
    public void visitVideo(Video video) {
        layoutId = R.layout.view_favorite_video;
    }
}
