/*
 * Builds intents whose actions share the app's intent-action prefix and sends them through
 * LocalBroadcastManager, so only receivers registered in this process get them. Each send method
 * sets one action and at most one extra, "unseen" or "uuid"; receivers match these constant
 * strings and read the same keys.
 */
package com.lanmetia.main.session;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.lanmetia.main.NarrativeApplication;

public class BroadcastSender {

    private static String actionName(String suffix) {
        // For example, "USER_MODIFICATION_ACTION" becomes
        // "com.lanmetia.main.intent.action.USER_MODIFICATION_ACTION".
        return "com.lanmetia.main.intent.action." + suffix;
    }

    /**
     * These constants are computed when the class initialises, so they are not compile-time
     * constants and cannot serve as switch case labels.
     */
    public static final String databaseModificationAction = actionName("DATABASE_MODIFICATION_ACTION");

    public static final String userModificationAction = actionName("USER_MODIFICATION_ACTION");
    public static final String notificationLikeAction = actionName("NOTIFICATION_LIKE_ACTION");
    public static final String notificationCommentAction = actionName("NOTIFICATION_COMMENT_ACTION");

    public static final String unseenNotificationsAction = actionName("UNSEEN_NOTIFICATIONS_ACTION");

    public static final String userPurgeCompletedAction = actionName("USER_PURGE_COMPLETED_ACTION");

    public static void sendUnseenNotifications(boolean hasUnseenNotifications) {
        Intent intent = new Intent();
        intent.setAction(unseenNotificationsAction);
        // Receivers read a boolean under "unseen"; true means the caller found at least one unseen
        // notification.
        intent.putExtra("unseen", hasUnseenNotifications);
        broadcast(intent);
    }

    public static void sendDatabaseModification() {
        Intent intent = new Intent();
        intent.setAction(databaseModificationAction);
        broadcast(intent);
    }


    public static void sendUserModification() {
        Intent intent = new Intent();
        intent.setAction(userModificationAction);
        broadcast(intent);
    }

    public static void sendNotificationLike(String uuid) {
        Intent intent = new Intent();
        // The uuid extra names the liked notification; extra and action may be set in either
        // order.
        intent.putExtra("uuid", uuid);
        intent.setAction(notificationLikeAction);
        broadcast(intent);
    }

    public static void sendNotificationComment(String uuid) {
        Intent intent = new Intent();
        intent.putExtra("uuid", uuid);
        intent.setAction(notificationCommentAction);
        broadcast(intent);
    }

    public static void sendUserPurgeCompleted() {
        // Same as the other senders, with the action given to the constructor instead of
        // setAction.
        Intent intent = new Intent(userPurgeCompletedAction);
        broadcast(intent);
    }

    private static void broadcast(@NonNull Intent intent) {
        // Uses the application instance, so sending needs no activity and keeps working after one
        // is gone.
        LocalBroadcastManager.getInstance(NarrativeApplication.getInstance()).sendBroadcast(intent);
    }

}
