/*
 * Carries the notification ids for deleteByNotificationIds; the array reference is stored as
 * passed, so later changes the caller makes to its elements show up here.
 */
package com.lanmetia.main.storage.queries;

import java.util.Arrays;

public class GcmDataMessagesByNotificationIdsQuery {
    public final String[] notificationIds;

    public GcmDataMessagesByNotificationIdsQuery(String[] notificationIds) {
        this.notificationIds = notificationIds;
    }

    @Override
    public String toString() {
        return "GcmDataMessagesByNotificationIdQuery{" +
                "notificationIds=" + Arrays.toString(notificationIds) +
                '}';
    }
}
