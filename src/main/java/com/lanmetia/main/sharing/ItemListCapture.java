/*
 * Captures the list that belongs to the visited item: cover photos for a moment, thumbnails for a
 * video, and an empty list for a comment. getItems returns null until a visit has happened, and
 * each later visit replaces the earlier list.
 */
package com.lanmetia.main.sharing;

import android.support.annotation.NonNull;

import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Video;

import java.util.Collections;
import java.util.List;

/**
 * Pull the list
 */
public class ItemListCapture implements ItemVisitor {

    private List items;

    @Override
    public void visitMoment(@NonNull Moment momentEntry) {
        items = momentEntry.getCoverPhotos();
    }

    @Override
    public void visitVideo(@NonNull Video video) {
        items = video.getThumbnails();
    }

    @Override
    public void visitComment(@NonNull Comment comment) {
        items = Collections.emptyList();
    }

    public List getItems() {
        return items;
    }
}
