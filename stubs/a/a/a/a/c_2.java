// Stand-in for Fabric (io.fabric.sdk.android.Fabric, ProGuard name a.a.a.a.c_2), a crash-report service no
// registry serves: with(Context, Kit...) keeps the context and the kits given, and reports nothing.
package a.a.a.a;

import android.content.Context;

public class c_2 {
    private static c_2 instance;
    final Context context;
    final Kit[] kits;

    private c_2(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static c_2 a(Context context, Kit... kits) {
        synchronized (c_2.class) {
            if (instance == null) {
                instance = new c_2(context.getApplicationContext() != null ? context.getApplicationContext() : context, kits);
            }
            return instance;
        }
    }

    /** The kit of the given class handed to a(Context, Kit...), or null. */
    public static <T extends Kit> T kit(Class<T> kitClass) {
        c_2 fabric = instance;
        if (fabric == null) {
            return null;
        }
        for (Kit k : fabric.kits) {
            if (kitClass.isInstance(k)) {
                return kitClass.cast(k);
            }
        }
        return null;
    }
}
