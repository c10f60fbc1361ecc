/*
 * Drives the GCM listener service end to end under Robolectric. Each push builds a RECEIVE intent
 * and passes it through GcmReceiver, which queues a service start. The helper then starts the
 * queued NarrativeGcmListenerService and waits until it stops itself. Only then do the tests read
 * the shadow NotificationManager and the stored data messages. Upload pushes use fixed
 * notification ids. Interaction pushes are keyed by the moment uuid's hashCode, so all pushes for
 * one moment collapse into a single notification.
 */
package com.lanmetia.main.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GcmReceiver;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.GcmDataMessageByUuidQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Each push type is stored and shown as its own, grouped or replacing notification; dismissal clears the group. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTypesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Wraps the application's real NotificationManager, so size() and the lookups by id see
     * exactly what the service posted.
     */
    private final ShadowNotificationManager notifications = shadowOf(
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** The preferences outlive a test here, as the store keeps the first test's application. */
    @Before
    public void allNotificationsOn() {
        // All four toggles are switched back on before every test, because
        // eachTypeFollowsItsOwnNotificationSetting turns some off and the store keeps them.
        PreferenceStore.setNotificationUploadProgressChecked(true);
        PreferenceStore.setNotificationNewLikeChecked(true);
        PreferenceStore.setNotificationNewCommentChecked(true);
        PreferenceStore.setNotificationNewFaceTagChecked(true);
    }

    @Test
    public void uploadStartedIsReplacedByUploadFinished() throws Exception {
        // Upload pushes carry no notification, moment or message extras, so their text comes from
        // the type alone.
        push("upload_started", null, null, null);
        assertEquals("New upload has started", text(notifications.getNotification(1337)));
        push("upload_finished", null, null, null);
        // The finished push cancels id 1337 and posts id 1338, so only one upload notification is
        // ever left.
        assertNull(notifications.getNotification(1337));
        assertEquals("New Moments available", text(notifications.getNotification(1338)));
        assertEquals(1, notifications.size());
    }

    @Test
    public void interactionsAreStoredGroupedPerMomentAndClearedOnDismissal() throws Exception {
        push("new_like", "n-like", "m-one", "Ann likes your moment.");
        push("new_comment", "n-comment", "m-one", "Bo commented on your moment.");
        push("new_face_tag", "n-tag", "m-two", "Cy tagged you.");
        // This has the same notification uuid "n-like" as the first push, so moment m-one ends
        // with 2 stored messages, not 3.
        push("new_like", "n-like", "m-one", "Ann likes your moment.");  // a repeat delivery is dropped

        assertEquals(2, stored("m-one"));
        assertEquals(1, stored("m-two"));
        // The three distinct pushes touch two moments, so only two notifications exist.
        assertEquals(2, notifications.size());
        // Both interactions for m-one share the id "m-one".hashCode(), so they merge into one
        // summary whose title counts them.
        Notification summary = notifications.getNotification("m-one".hashCode());
        assertEquals("2 new interactions", String.valueOf(summary.extras.getCharSequence(Notification.EXTRA_TITLE)));
        Notification tag = notifications.getNotification("m-two".hashCode());
        assertEquals("Cy tagged you.", text(tag));

        // Sending the delete intent acts as the user's dismissal. Idling the main looper lets that
        // broadcast run before storage is checked.
        tag.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stored("m-two"));
        // Dismissing one moment's notification clears only that moment's rows.
        assertEquals(2, stored("m-one"));
        summary.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stored("m-one"));
    }

    @Test
    public void eachTypeFollowsItsOwnNotificationSetting() throws Exception {
        PreferenceStore.setNotificationUploadProgressChecked(false);
        PreferenceStore.setNotificationNewLikeChecked(false);
        // With those two toggles off, neither push may post anything, although the other two types
        // stay enabled.
        push("upload_started", null, null, null);
        push("new_like", "n-off", "m-off", "Liked.");
        assertEquals(0, notifications.size());

        push("new_face_tag", "n-tag-on", "m-tag", "Tagged.");
        assertEquals(1, notifications.size());
        // The face-tag toggle goes off after one tag was already shown. The count can then rise
        // from 1 to 2 only through the comment.
        PreferenceStore.setNotificationNewFaceTagChecked(false);
        push("new_comment", "n-comment-on", "m-comment", "Commented.");
        push("new_face_tag", "n-tag-off", "m-tag-off", "Tagged again.");
        assertEquals(2, notifications.size());
        assertEquals("Commented.", text(notifications.getNotification("m-comment".hashCode())));
    }

    /** Hands a message to the listener service the way the GCM receiver does and waits until it is handled. */
    private void push(String type, String uuid, String moment, String message) throws Exception {
        // GcmReceiver only forwards intents with this action.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("from", "1234");
        push.putExtra("type", type);
        push.putExtra("notification_uuid", uuid);
        push.putExtra("moment_uuid", moment);
        push.putExtra("message", message);
        // For upload types the moment is null, so the url ends in the text "null". These pushes
        // never read it.
        push.putExtra("url", "https://example.invalid/moments/" + moment);
        // GcmReceiver does not handle the message itself. It records a service start, which
        // getNextStartedService returns next.
        new GcmReceiver().onReceive(app, push);
        ServiceController<NarrativeGcmListenerService> service = Robolectric.buildService(
                NarrativeGcmListenerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service handles the message off the main thread, so this polls up to 100 times 50
        // ms, five seconds in all, for stopSelf.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Idles the main looper so any notification or storage work posted to it has run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int stored(String moment) {
        // Counts the stored data messages that GcmDataMessageByUuidQuery finds for the given
        // moment uuid.
        return RepositoryProvider.getGcmDataMessageRepository().findByUuid(new GcmDataMessageByUuidQuery(moment)).size();
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into "null" instead of throwing, so a wrong
        // notification fails the assertion rather than the helper.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
