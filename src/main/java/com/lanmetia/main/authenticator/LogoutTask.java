/*
 * Logs out on a background thread. It records a logout event when an analytics id exists,
 * unregisters the server-side device record with a blocking call, then removes the accounts. When
 * it is done, onPostExecute runs on the main thread and calls the optional LogoutListener.
 */
package com.lanmetia.main.authenticator;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.AccountUtils;

import java.util.concurrent.ExecutionException;

/**
 * Task to logout of the app: clears the server registration of the device and removes the
 * accounts.
 */
public class LogoutTask extends AsyncTask<Void, Void, Void> {

    public interface LogoutListener {
        void onUnregistered();
    }

    private final String TAG = LogoutTask.class.getSimpleName();
    private final RequestFactory apiClient = new RequestFactory();

    @Nullable
    private LogoutListener callback;

    public void setCallback(@Nullable LogoutListener listener) {
        this.callback = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The logout event is tracked only when the stored id is non-empty.
        if (!PreferenceStore.getUuid().isEmpty()) {
            AnalyticsTracker.trackLogout();
        }

        // delete device registered with server
        // sync call
        unregisterDevice(PreferenceStore.getServerDeviceUuid());

        AccountUtils.removeAccounts();
        return null;
    }

    private void unregisterDevice(@Nullable String deviceUuid) {
        // Without a stored device id there is nothing to unregister, so no request is made.
        if (deviceUuid == null) return;

        // The future serves as both the success and the error listener, so get blocks this
        // background thread until one of them fires.
        RequestFuture future = RequestFuture.newFuture();
        apiClient.unregisterDevice(deviceUuid, future, future);

        try {
            future.get();
        } catch (InterruptedException | ExecutionException e) {
            // A failed unregister is only logged; doInBackground still goes on to remove the
            // accounts.
            timber.log.Timber.e(e, "Failed to unregister device (uuid=%s)", deviceUuid);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyFinished(result);
    }

    protected void notifyFinished(Void result) {
        // With no callback set, the task finishes without notifying anyone.
        if (callback != null) {
            callback.onUnregistered();
        }
    }
}
