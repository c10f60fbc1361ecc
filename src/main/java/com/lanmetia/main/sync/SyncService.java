/*
 * Hosts the sync adapter for the system sync framework. The first onCreate builds one adapter in a
 * static field shared by all service instances, and onBind returns that adapter's binder.
 */
package com.lanmetia.main.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/***************************************************************************************************
 * Simple service for syncing with the API.
 **************************************************************************************************/
public class SyncService extends Service {

    private static SyncAdapter syncAdapter = null;
    private static final Object syncLock = new Object();

    @Override
    public void onCreate() {
        // The lock keeps two concurrent creations from each building a separate adapter.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

}
