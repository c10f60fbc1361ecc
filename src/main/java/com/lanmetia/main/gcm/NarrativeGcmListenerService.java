package com.lanmetia.main.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.lanmetia.main.status.Render;
import com.lanmetia.main.gcm.notification.NotificationHandler;
import com.lanmetia.main.gcm.notification.NotificationHandlerFactory;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives incoming GCM messages and dispatches them to a matching notification handler.
 */
public class NarrativeGcmListenerService extends GcmListenerService {

    private NotificationHandlerFactory handlerFactory = new NotificationHandlerFactory();

    private EventBus eventBus = EventBus.getDefault();

    @Override
    public void onDeletedMessages() {

    }

    @Override
    public void onMessageSent(String s) {

    }

    @Override
    public void onSendError(String s, String s1) {

    }

    @Override
    public synchronized void onMessageReceived(String from, Bundle data) {

        Timber.d("Received GCM message from '%s' with data: %s", from, data);

        /*
         * Create a handler which is supposed to process this message. If no handler is fitting the
         * conditions (null), skip displaying the notification.
         */
        NotificationHandler handler = handlerFactory.createHandler(this, data);
        // A missing or unrecognised type leaves the factory with no handler, and the message is
        // dropped.
        if (handler == null) {
            Timber.d("No suitable message handler found");
            return;
        }

        /*
         * Handler transforms message into a proper notification and submits it to notification manager.
         */
        if (handler.shouldHandle()) {
            handler.handle();
            // Posted only after a notification was actually shown.
            eventBus.post(new Render());
        }
        else {
            Timber.d("Message should not be handled according to %s", handler);
        }
    }
}
