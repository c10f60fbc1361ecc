/*
 * Contract for registering and unregistering Category items and for emptying the registry.
 */
package com.lanmetia.main.storage.changes;

import android.support.annotation.NonNull;

import com.lanmetia.main.core.types.Category;

public interface ChangeRegistry {
    void register(@NonNull Category category);

    void unregister(@NonNull Category category);

    void clear();
}
