// Stand-in for Google Play services' InstanceID (com.google.android.gms.iid.InstanceID), a push-service client
// no registry serves: it makes a random token per install, sender and scope, keeps it in the app's
// SharedPreferences, hands the same one back until it is deleted, and talks to no server.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";
    private static InstanceID instance;
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new InstanceID(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Makes and stores a random UUID locally, unlike Play services' InstanceID, which fetches the
     * token from a server and throws IOException when that fails.
     */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        String key = key(authorizedEntity, scope);
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        preferences.edit().remove(key(authorizedEntity, scope)).commit();
    }

    private static String key(String authorizedEntity, String scope) {
        return "token|" + authorizedEntity + "|" + scope;
    }
}
