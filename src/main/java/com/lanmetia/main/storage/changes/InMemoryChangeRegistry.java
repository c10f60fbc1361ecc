/*
 * Keeps registered Category items in a LinkedHashMap keyed by getId().
 */
package com.lanmetia.main.storage.changes;

import android.support.annotation.NonNull;

import com.lanmetia.main.core.types.Category;

import java.util.LinkedHashMap;

public class InMemoryChangeRegistry implements ChangeRegistry {
    private final LinkedHashMap registeredItems = new LinkedHashMap();

    public InMemoryChangeRegistry() {
    }

    /**
     * A second item with the same id replaces the first but keeps its original insertion position;
     * unregister likewise matches by id, not by instance.
     */
    @Override
    public void register(@NonNull Category item) {
        this.registeredItems.put(item.getId(), item);
    }

    @Override
    public void unregister(@NonNull Category item) {
        this.registeredItems.remove(item.getId());
    }

    @Override
    public void clear() {
        this.registeredItems.clear();
    }
}
