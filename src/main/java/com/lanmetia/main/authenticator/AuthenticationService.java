package com.lanmetia.main.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle Account authentication. It instantiates the authenticator and returns its
 * IBinder.
 */
public class AuthenticationService extends Service {
    /**
     * Created in onCreate, so it exists before any onBind. Every binding gets the same binder.
     */
    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        // Create a new authenticator object
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
