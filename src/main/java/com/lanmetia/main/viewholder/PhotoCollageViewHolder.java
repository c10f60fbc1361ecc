/*
 * Collage row for photo entries that reuses all of the CollageViewHolder binding and only hides
 * the collage's video overlay at construction.
 */
package com.lanmetia.main.viewholder;

import com.lanmetia.main.recyclerview.ItemAdapter;
import com.lanmetia.main.view.TimelineEntryView;

public class PhotoCollageViewHolder extends CollageViewHolder {

    public PhotoCollageViewHolder(TimelineEntryView view, TimelineEntryView.TimelineEntryListener listener, ItemAdapter.Visibility mode) {
        super(view, listener, mode);

        view.setCollageViewVideoOverlayShown(false);
    }

}
