/*
 * Wipes user data when an intent arrives, handling intents one at a time on the IntentService
 * worker thread. It resets analytics, clears the account cache and drops the push registration and
 * the GCM token. It then empties repositories and preferences and broadcasts that the purge is
 * complete. The InstanceID is obtained in onCreate, which runs before any intent is handled.
 */
package com.lanmetia.main.authenticator;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.AccountUtils;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.storage.RepositoryProvider;

import java.io.IOException;

/**
 * Purges all user data and local cache of user data on a worker thread.
 */
public class UserPurgeService extends IntentService {

    private static final String TAG = UserPurgeService.class.getSimpleName();

    @NonNull
    public static Intent createIntent(Context context) {
        return new Intent(context, UserPurgeService.class);
    }

    private com.google.android.gms.iid.InstanceID instanceId;

    public UserPurgeService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instanceId = com.google.android.gms.iid.InstanceID.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        timber.log.Timber.d("Processing intent: %s", intent);

        AnalyticsTracker.reset();

        AccountUtils.clearCache(this);

        AnalyticsTracker.clearPushRegistration();
        unregisterGcm(this);

        // clear all repositories with user-specific data
        RepositoryProvider.clearAll();

        // clear all preferences
        PreferenceStore.clearAll();

        // Sent last, so receivers hear of completion only after every store above has been
        // cleared.
        BroadcastSender.sendUserPurgeCompleted();
    }

    private void unregisterGcm(Context context) {
        String senderId = context.getString(R.string.gcm_defaultSenderId);

        try {
            // The token for the configured sender id is deleted; an IOException is ignored so a
            // failed network call doesn't stop the remaining cleanup.
            instanceId.deleteToken(senderId, "GCM");
        } catch (IOException ignored) {}
    }
}
