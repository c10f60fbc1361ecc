/*
 * Posts a tip notification about the My Clip view two hours after scheduling.
 * scheduleTipNotification sets an alarm that broadcasts "ShowMyClipViewTipAction" explicitly to
 * this receiver. onReceive then builds the notification only when a clip MAC is stored, and
 * tapping it opens MyClipActivity with ActivateClipActivity's parent stack beneath. Finally
 * onReceive records in PreferenceStore that the tip was shown.
 */
package com.lanmetia.main.activity.clip_activation;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.myclip.MyClipActivity;
import com.lanmetia.main.preferences.PreferenceStore;

public class MyClipViewTipNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and without a stored clip MAC nothing is posted and the shown
        // flag stays unset.
        if ("ShowMyClipViewTipAction".equals(intent.getAction())) {
            if (PreferenceStore.hasClipMac()) {
                String message = context.getString(R.string.tip_my_clip_view);
                String title = context.getString(R.string.app_name);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setColor(context.getResources().getColor(R.color.notification_color))
                        .setAutoCancel(true)
                        .setLights(0xFFA235, 1000, 1000)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);


                Intent main = new Intent(context, MyClipActivity.class);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(ActivateClipActivity.class);
                stackBuilder.addNextIntent(main);

                // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0 and
                // refreshes it each time, so repeated tips reuse it.
                PendingIntent pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pi);

                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(0, builder.build());

                // This runs after notify with id 0, so a later tip replaces this one instead of
                // adding a second.
                PreferenceStore.setMyClipViewTipNotificationShown(true);
            }
        }
    }


    public static void scheduleTipNotification(Context context) {
        AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Intent myIntent = new Intent("ShowMyClipViewTipAction");
        myIntent.setClass(context, MyClipViewTipNotificationReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, myIntent, 0);
        // ELAPSED_REALTIME counts from boot, including sleep, and does not wake the device, so the
        // tip fires at the first wake after two hours have passed. Scheduling again with an equal
        // intent reuses the same PendingIntent, and AlarmManager.set then replaces the earlier
        // alarm rather than adding one.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR * 2, pi);
    }
}
