package com.lanmetia.main.gcm.notification;

/**
 * Interface for single notification handler. Each handler is responsible for displaying/dismissing
 * notification in proper condition.
 */
public interface NotificationHandler {

    /**
     * Create and show notification in notification bar. Record some data about last notification
     * if it is needed.
     */
    void handle();

    /**
     * Verify if this handler supports building the notification as specified by {@code data}.
     *
     * @return returns true if notification should be handled
     */
    boolean shouldHandle();
}
