/*
 * Handles the broadcast fired when the user dismisses a notification: it tracks the dismissal
 * under the notification's tracking identifier and deletes the stored GCM messages listed in its
 * keys. createIntent and onReceive must use the same extra names, and these differ from the names
 * used by the click receiver.
 */
package com.lanmetia.main.gcm;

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

public class NotificationDeleteReceiver extends BroadcastReceiver {

    public static final String logTag = NotificationDeleteReceiver.class.getSimpleName();

    private static final String KEYS_KEY = "gcm_data_message_keys";
    private static final String IDENTIFIER_KEY = "tracking_identifier";

    private GcmDataMessageRepository notificationRepository;

    public NotificationDeleteReceiver() {
        notificationRepository = RepositoryProvider.getGcmDataMessageRepository();
    }

    public static Intent createIntent(@NonNull Context context, String trackingIdentifier, @NonNull String... keys) {

        Intent intent = new Intent(context, NotificationDeleteReceiver.class);
        // Sized for the two extras stored below.
        Bundle extras = new Bundle(2);
        extras.putStringArray(KEYS_KEY, keys);
        extras.putString(IDENTIFIER_KEY, trackingIdentifier);
        intent = intent.putExtras(extras);

        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Timber.d("Received broadcast: %s", intent);
        AnalyticsTracker.trackDismissedNotification(intent.getStringExtra(IDENTIFIER_KEY));

        String[] keys = intent.getStringArrayExtra(KEYS_KEY);
        // This is the same delete query a click runs, so a dismissed notification's messages stop
        // counting toward a later merge in BaseNotificationHandler.handle.
        notificationRepository.deleteByNotificationIds(new GcmDataMessagesByNotificationIdsQuery(keys));
    }
}
