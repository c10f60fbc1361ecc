/*
 * Stores in pluralName the lowercase plural word for the visited media kind. The field stays null
 * until a visit happens.
 */
package com.lanmetia.main.w.favoritemedia;

import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.Video;

public class PluralNameVisitor implements MediaVisitor
{
    public String pluralName;

    @Override
    public void visitPhoto(Photo photo) {
        pluralName = "photos";
    }

    @Override
    public void visitVideo(Video video) {
        pluralName = "videos";
    }
}
