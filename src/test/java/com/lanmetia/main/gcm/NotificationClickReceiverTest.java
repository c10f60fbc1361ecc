/*
 * Posts a new_comment push through GcmReceiver and the listener service, fires the notification's
 * content intent, and reads the activities it starts: MainActivity on tab 3 with CommentActivity
 * for moment m-lake above it, started from a notification. A second push on the same moment must
 * show only its own text, which proves the clicked message was dropped from storage. push clears
 * all notifications first, so the single-notification check and get(0) see only the new one.
 */
package com.lanmetia.main.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GcmReceiver;
import com.lanmetia.main.activity.comment.CommentActivity;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.model.TimelineEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Tapping a comment notification opens that moment's comments above the notifications tab and clears the stored group. */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {

    /**
     * The notification manager and its shadow are shared by the test and the push helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Test
    public void clickOpensCommentsAndClearsTheGroup() throws Exception {
        Notification shown = push("n-1", "Bo Berg commented on your moment.");
        // Fires the notification's PendingIntent; idling the main looper lets the click receiver
        // run and start the activities.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Newest first: the comments on top of the notifications tab.
        Intent comments = shadowOf(app).getNextStartedActivity();
        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(3, tab.getIntExtra("tab_index", -1));
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The entry id comes from the push's moment_uuid, not from the comment url.
        assertEquals("m-lake", ((TimelineEntry) comments.getSerializableExtra("incomplete_timeline_entry")).getId());
        // The comment screen is told it was started from a notification.
        assertEquals("notification", comments.getStringExtra("started_from"));

        // The clicked message is no longer stored, so the next one on that moment is not merged with it.
        shown = push("n-2", "Bo Berg commented again.");
        // Had the first message still been stored, the two would be merged into one notification
        // text.
        assertEquals("Bo Berg commented again.", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    private Notification push(String uuid, String text) throws Exception {
        // Clears earlier notifications so the count below starts from zero.
        manager.cancelAll();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("from", "1234");
        push.putExtra("type", "new_comment");
        push.putExtra("notification_uuid", uuid);
        push.putExtra("moment_uuid", "m-lake");
        push.putExtra("message", text);
        push.putExtra("url", "https://example.invalid/moments/m-lake/comments/c-1");
        new GcmReceiver().onReceive(app, push);
        // Runs the listener service from the intent GcmReceiver queued.
        Robolectric.buildService(NarrativeGcmListenerService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Idles the main looper while waiting, up to 100 rounds of 50 ms, because the notification
        // is posted asynchronously.
        for (int i = 0; i < 100 && notifications.size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(notifications.size() == 1);
        return notifications.getAllNotifications().get(0);
    }
}
