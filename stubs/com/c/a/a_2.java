// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, ProGuard name com.c.a.a_2), a crash-report service
// no registry serves: it keeps the user identifier, the key/value strings and the logged exceptions, and sends nothing.
package com.c.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a_2 extends a.a.a.a.Kit {
    private static final String TAG = "Crashlytics";
    private static a_2 fallback;

    /** CrashlyticsCore. */
    public final Core c = new Core();

    /** getInstance(): the kit handed to Fabric.with, else one of its own. */
    public static a_2 e() {
        a_2 kit = a.a.a.a.c_2.kit(a_2.class);
        if (kit != null) {
            return kit;
        }
        synchronized (a_2.class) {
            if (fallback == null) {
                fallback = new a_2();
            }
            return fallback;
        }
    }

    /** logException(Throwable). */
    public static void a(Throwable throwable) {
        e().c.logged.add(throwable);
        Log.w(TAG, "logged exception", throwable);
    }

    /** Stand-in for CrashlyticsCore: keeps the values set. */
    public static class Core {
        final Map<String, String> strings = new LinkedHashMap<String, String>();
        final List<Throwable> logged = new ArrayList<Throwable>();
        String userIdentifier;

        /** setUserIdentifier(String). */
        public void a(String identifier) {
            userIdentifier = identifier;
        }

        /** setString(String, String). */
        public void a(String key, String value) {
            strings.put(key, value);
        }
    }
}
