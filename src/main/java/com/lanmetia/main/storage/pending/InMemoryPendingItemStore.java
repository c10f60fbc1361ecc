/*
 * Keeps pending items in an ArrayList; addAll appends them in the given order and keeps
 * duplicates.
 */
package com.lanmetia.main.storage.pending;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class InMemoryPendingItemStore implements PendingItemStore {
    private List items = new ArrayList();

    public InMemoryPendingItemStore() {
    }

    @Override
    public void addAll(Collection pendingItems) {
        this.items.addAll(pendingItems);
    }

    @Override
    @NonNull
    public List getAll() {
        // The unmodifiable list is a view, so later addAll or clear calls show through in lists
        // already returned.
        return Collections.unmodifiableList(this.items);
    }

    @Override
    public void clear() {
        this.items.clear();
    }
}
