/*
 * Wraps one non-null timeline entry in a final public field so it can be passed around as a single
 * object.
 */
package com.lanmetia.main.holder;

import android.support.annotation.NonNull;

import com.lanmetia.main.model.TimelineEntry;

/**
 * Wrapper for a {@link TimelineEntry}.
 */
public class ItemHolder {
    @NonNull public final TimelineEntry item;

    public ItemHolder(@NonNull final TimelineEntry item) {
        this.item = item;
    }
}
