/*
 * Shows upload progress as one of two fixed notifications. upload_started posts id 1337 and
 * removes 1338, and upload_finished posts 1338 and removes 1337, so this handler leaves at most
 * one of them visible. Both open MainActivity, and the handler is gated only by the
 * upload-progress setting, with no storage or de-duplication.
 */
package com.lanmetia.main.gcm.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.preferences.PreferenceStore;

public class UploadNotificationHandler implements NotificationHandler {

    private Context context;
    private Bundle data;

    private NotificationManager notificationManager;

    public UploadNotificationHandler(Context context, Bundle data) {

        this.context = context;
        this.data = data;

        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void handle() {

        // String.valueOf makes a missing type into the string "null", which reaches the default
        // branch.
        String type = String.valueOf(data.getString("type"));

        String message;
        int notificationId;

        switch (type) {

            case "upload_started":
                message = "New upload has started";
                notificationId = 1337;
                // Cancelling the other id keeps an earlier finished notice from staying next to a
                // new start notice.
                notificationManager.cancel(1338);
                break;

            case "upload_finished":
                message = "New Moments available";
                notificationId = 1338;
                notificationManager.cancel(1337);
                break;

            default:
                // Any other type, including a missing one, throws IllegalStateException out of
                // handle.
                throw new IllegalStateException("Cannot handle type: " + type);
        }

        PendingIntent pendingIntent = TaskStackBuilder.create(context)
                .addNextIntent(new Intent(context, MainActivity.class))
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)

                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Lifelog")
                .setContentText(message)
                .setOnlyAlertOnce(true)
                .setColor(context.getResources().getColor(R.color.notification_color))
                .setAutoCancel(true)
                .setTicker(message)
                .setLights(0xFFA235, 1000, 1000)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent)
                .build();

        // Reposting the same id replaces the earlier notification, and setOnlyAlertOnce keeps the
        // replacement from alerting again while the earlier one is still shown.
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public boolean shouldHandle() {
        return PreferenceStore.isNotificationUploadProgressChecked();
    }
}
