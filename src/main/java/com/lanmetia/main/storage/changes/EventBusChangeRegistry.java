/*
 * Decorates another ChangeRegistry: each register or unregister goes to the delegate first, then
 * posts an ItemChangedEvent or ItemRemovedEvent for the item on the default EventBus. Because the
 * delegate runs first, an exception there means no event is posted.
 */
package com.lanmetia.main.storage.changes;

import android.support.annotation.NonNull;

import com.lanmetia.main.core.types.Category;
import com.lanmetia.main.storage.changes.events.ItemChangedEvent;
import com.lanmetia.main.storage.changes.events.ItemRemovedEvent;

public class EventBusChangeRegistry implements ChangeRegistry {
    private ChangeRegistry delegate;
    private org.greenrobot.eventbus.EventBus eventBus;

    public EventBusChangeRegistry(ChangeRegistry delegate) {
        this.delegate = delegate;
        this.eventBus = org.greenrobot.eventbus.EventBus.getDefault();
    }

    @Override
    public void register(@NonNull Category item) {
        this.delegate.register(item);
        this.postChanged(item);
    }

    @Override
    public void unregister(@NonNull Category item) {
        this.delegate.unregister(item);
        this.postRemoved(new Category[]{item});
    }

    private void postChanged(@NonNull Category item) {
        this.eventBus.post(new ItemChangedEvent(item));
    }

    private void postRemoved(Category... items) {
        for (Category item : items) {
            this.eventBus.post(new ItemRemovedEvent(item));
        }
    }

    /**
     * Clearing posts no events, so subscribers are not told about items dropped this way.
     */
    @Override
    public void clear() {
        this.delegate.clear();
    }
}
