/*
 * Obtains the Instance ID token for GCM on the IntentService worker thread and, unless a stored
 * flag says it was already sent, claims a device on the server with it and saves the returned
 * device uuid. startRegistration only queues onHandleIntent, while resetAndRegister clears the
 * flag first so the token is sent again. The flag lives in PreferenceStore and is the only state
 * shared between runs: it is set true after success and false after any failure, so the next start
 * retries.
 */
package com.lanmetia.main.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.iid.InstanceID;
import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.Device;
import com.lanmetia.main.preferences.PreferenceStore;

import timber.log.Timber;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Service responsible for fetching the Instance ID token and registering it with the server.
 */
public class GcmRegistrationIntentService extends IntentService {

    private static final String logTag = GcmRegistrationIntentService.class.getSimpleName();

    private RequestFactory serverClient;

    public GcmRegistrationIntentService() {
        // The name given to IntentService is used to name its worker thread.
        super(logTag);

        serverClient = new RequestFactory();
    }

    public static void startRegistration(@NonNull Context context) {
        context.startService(new Intent(context, GcmRegistrationIntentService.class));
    }

    public static void resetAndRegister(@NonNull Context context) {
        // Clearing the flag before starting makes the queued run send the token even when an
        // earlier run succeeded.
        setSentToServer(false);
        startRegistration(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = fetchGcmToken();
            AnalyticsTracker.registerPush(token);

            if (!isSentToServer()) {

                final Device device = sendTokenToServer(token);
                PreferenceStore.setServerDeviceUuid(device.uuid);
            }

            setSentToServer(true);

        }
        catch (Exception e) {
            Timber.w(e, "Failed to complete token refresh");
            // Any failure, including a failed claim or a null device reaching device.uuid, leaves
            // the flag false so the next run sends the token again.
            setSentToServer(false);
        }
    }

    private String fetchGcmToken() throws IOException {

        InstanceID instanceID = InstanceID.getInstance(this);
        String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM");

        Timber.i("InstanceID GCM registration token: %s", token);

        return token;
    }

    private static boolean isSentToServer() {
        return PreferenceStore.isGcmRegistrationTokenSent();
    }

    private Device sendTokenToServer(String token) throws InterruptedException, ExecutionException {
        Timber.i("Sending token to server");

        RequestFuture future = RequestFuture.newFuture();
        serverClient.claimDevice(token, future, future);
        // claimDevice gets the same future as both success and error listener, so get() blocks
        // this worker thread until the server answers and throws ExecutionException when the
        // request fails.
        Device device = (Device) future.get();

        Timber.i("Sent to server and received device: %s", device);

        return device;
    }

    private static void setSentToServer(boolean sentToServer) {
        PreferenceStore.setGcmRegistrationTokenSent(sentToServer);
    }
}
