/*
 * Contract for a store that collects pending items in bulk, returns them all, and empties.
 */
package com.lanmetia.main.storage.pending;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.List;

public interface PendingItemStore {
    void addAll(Collection items);

    @NonNull
    List getAll();

    void clear();
}
