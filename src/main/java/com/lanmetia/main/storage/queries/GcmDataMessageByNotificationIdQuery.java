/*
 * Value holder for the notification id that SquidGcmDataMessageRepository.findByNotificationId
 * matches against NOTIFICATION_UUID.
 */
package com.lanmetia.main.storage.queries;

import android.support.annotation.NonNull;

public class GcmDataMessageByNotificationIdQuery {
    public final String notificationId;

    public GcmDataMessageByNotificationIdQuery(@NonNull String notificationId) {
        this.notificationId = notificationId;
    }
}
