// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, ProGuard name com.c.a.a_2), a crash-report service
// no registry serves: it logs the exceptions handed to it and sends nothing.
package com.c.a;

import android.util.Log;

public class a_2 extends a.a.a.a.Kit {
    private static final String TAG = "Crashlytics";
    private static final a_2 instance = new a_2();

    /** CrashlyticsCore. */
    public final Core c = new Core();

    /** getInstance(). */
    public static a_2 e() {
        return instance;
    }

    /** logException(Throwable). */
    public static void a(Throwable throwable) {
        // Crashlytics.logException queues a non-fatal report; this stub only writes the throwable
        // to Logcat.
        Log.w(TAG, "logged exception", throwable);
    }

    /** Stand-in for CrashlyticsCore: takes the values set and sends nothing. */
    public static class Core {
        /** setUserIdentifier(String). */
        public void a(String identifier) {
        }

        /** setString(String, String). */
        public void a(String key, String value) {
        }
    }
}
