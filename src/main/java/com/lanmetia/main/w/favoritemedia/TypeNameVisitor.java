/*
 * Stores in typeName the lowercase word for the visited media kind. It reads "(unknown)" until a
 * visit happens.
 */
package com.lanmetia.main.w.favoritemedia;

import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.Video;

public class TypeNameVisitor implements MediaVisitor
{
    public String typeName = "(unknown)";

    @Override
    public void visitPhoto(Photo photo) {
        typeName = "photo";
    }

    @Override
    public void visitVideo(Video video) {
        typeName = "video";
    }
}
