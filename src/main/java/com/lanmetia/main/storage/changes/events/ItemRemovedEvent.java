/*
 * EventBus payload holding the Category passed to EventBusChangeRegistry.unregister.
 */
package com.lanmetia.main.storage.changes.events;

import com.lanmetia.main.core.types.Category;

public class ItemRemovedEvent {
    private Category item;

    public ItemRemovedEvent(Category item) {
        this.item = item;
    }
}
