/*
 * Collage row for video entries: it turns on the collage's video overlay once at construction and,
 * after the shared CollageViewHolder binding, writes the entry's duration into the overlay from
 * VideoFormat.formatTime.
 */
package com.lanmetia.main.viewholder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.format.VideoFormat;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.recyclerview.ItemAdapter;
import com.lanmetia.main.view.TimelineEntryView;

public class VideoCollageViewHolder extends CollageViewHolder {

    public VideoCollageViewHolder(TimelineEntryView view, TimelineEntryView.TimelineEntryListener listener, ItemAdapter.Visibility mode) {
        super(view, listener, mode);

        view.setCollageViewVideoOverlayShown(true);
    }

    @Override
    public void bind(@NonNull TimelineEntry timelineEntry, @Nullable TimelineEntry nextEntry, int position) {
        super.bind(timelineEntry, nextEntry, position);

        // Set on every bind because a holder is reused for different entries.
        getCollageView().getCollageViewVideoOverlay().durationView.setText(VideoFormat.formatTime(timelineEntry));
    }
}
