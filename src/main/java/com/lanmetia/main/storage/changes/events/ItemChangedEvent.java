/*
 * Immutable EventBus payload carrying the Category passed to EventBusChangeRegistry.register;
 * subscribers read it from the public item field.
 */
package com.lanmetia.main.storage.changes.events;

import android.support.annotation.NonNull;

import com.lanmetia.main.core.types.Category;

public class ItemChangedEvent {
    @NonNull
    public final Category item;

    public ItemChangedEvent(@NonNull Category item) {
        this.item = item;
    }
}
