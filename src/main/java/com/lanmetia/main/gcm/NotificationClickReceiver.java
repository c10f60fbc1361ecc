/*
 * Wraps a notification's real click action in a broadcast, so that before the action runs the
 * click is tracked and the stored GCM messages behind the notification are deleted. createIntent
 * packs the target PendingIntent, a tracking name and the message keys into extras, and onReceive
 * reads them back under the same constants, so the two must keep using them together.
 */
package com.lanmetia.main.gcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.GcmDataMessagesByNotificationIdsQuery;
import com.lanmetia.main.storage.gcm.GcmDataMessageRepository;

import timber.log.Timber;

/**
 * Broadcast receiver responsible for passing click intent from notifications to activities in the app.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    private static final String logTag = NotificationClickReceiver.class.getSimpleName();

    private static final String CLICK_INTENT_KEY = "click_intent";
    private static final String IDENTIFIER_KEY = "identifier";
    private static final String KEYS_KEY = "gcm_data_message_ids";

    private GcmDataMessageRepository notificationRepository;

    public NotificationClickReceiver() {
        notificationRepository = RepositoryProvider.getGcmDataMessageRepository();
    }

    public static Intent createIntent(@NonNull Context context, @NonNull PendingIntent pendingIntent,
                                      String tackingIdentifier, @NonNull String... keys) {
        Intent intent = new Intent(context, NotificationClickReceiver.class);

        // Capacity 3 matches the three extras put below; the bundle grows if more are added.
        Bundle extras = new Bundle(3);
        extras.putParcelable(CLICK_INTENT_KEY, pendingIntent);
        extras.putString(IDENTIFIER_KEY, tackingIdentifier);
        extras.putStringArray(KEYS_KEY, keys);

        return intent.putExtras(extras);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Timber.d("Received broadcast: %s", intent);
        AnalyticsTracker.trackClickedNotification(intent.getStringExtra(IDENTIFIER_KEY));

        String[] keys = intent.getStringArrayExtra(KEYS_KEY);
        // Removing these stored messages means they no longer count when
        // BaseNotificationHandler.handle looks up earlier messages for the same uuid to decide
        // whether to merge.
        notificationRepository.deleteByNotificationIds(new GcmDataMessagesByNotificationIdsQuery(keys));

        PendingIntent pendingIntent = intent.getParcelableExtra(CLICK_INTENT_KEY);
        sendPendingIntent(pendingIntent);
    }

    private static void sendPendingIntent(PendingIntent pendingIntent) {

        try {
            // If the PendingIntent was cancelled, the click is only logged and no activity opens,
            // but the deletion above has already happened.
            pendingIntent.send();
        }
        catch (PendingIntent.CanceledException e) {
            Timber.e(e, "Failed performing operation associated with pending intent (%s)",
                    pendingIntent);
        }
    }
}
