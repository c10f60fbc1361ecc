package com.lanmetia.main.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

import timber.log.Timber;

/**
 * Service listens for triggers from Instance ID library to check if GCM identifier has changed.
 * If so, it triggers {@link GcmRegistrationIntentService} to get new token.
 */
public class NarrativeInstanceIDListenerService extends InstanceIDListenerService {

    private static final String logTag = NarrativeInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {

        Timber.i(logTag, "InstanceID updated -- register new token");

        // Fetch new updated token and upload it to back end
        GcmRegistrationIntentService.resetAndRegister(this);
    }
}
