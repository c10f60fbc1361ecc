/*
 * One callback per media kind, Photo or Video, which every visitor here implements.
 */
package com.lanmetia.main.w.favoritemedia;

import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.Video;

public interface MediaVisitor
{
    void visitPhoto(Photo photo);
    void visitVideo(Video video);
}
