/*
 * Feeds a GCM RECEIVE intent to GcmReceiver, which starts the app's listener service instead of
 * handling the message. The test runs that service from the queued intent and waits until a
 * notification is posted, then checks that its text comes from the mp_message extra.
 */
package com.lanmetia.main.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push message reaches the app's listener service through the manifest's GcmReceiver and shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class NarrativeGcmListenerServiceTest {

    @Test
    public void pushMessageIsShownAsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("from", "1234");
        push.putExtra("mp_message", "Your moments are ready");
        push.putExtra("action", "https://example.invalid/moments/abc");

        // Robolectric does not run started services by itself, so the intent is read from the
        // queue and started by hand below.
        new GcmReceiver().onReceive(app, push);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(NarrativeGcmListenerService.class.getName(), started.getComponent().getClassName());

        // Starting the command hands the message to the listener, which posts the notification
        // asynchronously.
        Robolectric.buildService(NarrativeGcmListenerService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls up to 100 times at 50 ms without idling the main looper.
        for (int i = 0; i < 100 && notifications.size() == 0; i++) {
            Thread.sleep(50);
        }
        // Exactly one notification is shown for one message.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Your moments are ready", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
