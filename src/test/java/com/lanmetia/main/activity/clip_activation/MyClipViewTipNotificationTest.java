/*
 * Schedules the tip alarm, fires it at once, and checks the posted notification's PendingIntent.
 * The intent must carry a two-intent stack with MainActivity beneath MyClipActivity. No activity
 * or Bluetooth is involved, only the receiver and the AlarmManager and NotificationManager
 * shadows.
 */
package com.lanmetia.main.activity.clip_activation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.activity.myclip.MyClipActivity;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Two hours after pairing, the tip notification opens My Clip above the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MyClipViewTipNotificationTest {

    @Test
    public void alarmPostsTheTipThatOpensMyClipOverTheMainScreen() throws Exception {
        Context context = NarrativeApplication.getInstance();
        // A clip address is stored, as it would be after pairing, before the alarm is scheduled.
        PreferenceStore.setClipMac("00:11:22:33:44:55");
        MyClipViewTipNotificationReceiver.scheduleTipNotification(context);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Sending the scheduled PendingIntent delivers the broadcast now instead of after the
        // delay.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // Runs the queued broadcast delivery, so the receiver posts the notification.
        ShadowLooper.idleMainLooper();

        Notification tip = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        // The saved intents come in stack order, the bottom one first, so pressing back from My
        // Clip leads to the main screen.
        Intent[] stack = shadowOf(tip.contentIntent).getSavedIntents();
        assertEquals(2, stack.length);
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(MyClipActivity.class.getName(), stack[1].getComponent().getClassName());
    }
}
