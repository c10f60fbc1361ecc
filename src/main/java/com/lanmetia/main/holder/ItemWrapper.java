package com.lanmetia.main.holder;

import android.support.annotation.NonNull;

import com.lanmetia.main.model.TimelineEntry;

/**
 * Holder for a feed item (timeline entry).
 */
public class ItemWrapper {
    public final @NonNull TimelineEntry item;
    /**
     * The field is final, so a wrapper always refers to one entry.
     */
    public ItemWrapper(final @NonNull TimelineEntry item) {
        this.item = item;
    }
}
