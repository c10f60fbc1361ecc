/*
 * Shows a plain notification for messages the factory routes here by mp_message, using that text
 * as content and ticker and opening either the deep link in action or MainActivity. It keeps no
 * state: shouldHandle always accepts, nothing is saved, and no receiver tracks clicks or
 * dismissals.
 */
package com.lanmetia.main.gcm.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.deeplink.DeepLinkIntentFactory;

public class MixpanelNotificationHandler implements NotificationHandler {

    private Context context;
    private Bundle data;

    private NotificationManager notificationManager;

    public MixpanelNotificationHandler(Context context, Bundle data) {

        this.context = context;
        this.data = data;

        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void handle() {


        // String.valueOf turns a missing mp_message into the text "null" rather than failing.
        String message = String.valueOf(data.getString("mp_message"));
        String action = data.getString("action");

        Intent intent;
        if (action != null) {
            DeepLinkIntentFactory intentFactory = new DeepLinkIntentFactory();
            intent = intentFactory.buildIntent(context, Uri.parse(action));
        }
        else {
            intent = new Intent(context, MainActivity.class);
        }

        PendingIntent pendingIntent = TaskStackBuilder.create(context)
                .addNextIntent(intent)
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

        // The id comes from the text, so an identical message replaces its earlier notification
        // while different texts show separately.
        notificationManager.notify(message.hashCode(), notification);
    }

    @Override
    public boolean shouldHandle() {
        return true;
    }
}
