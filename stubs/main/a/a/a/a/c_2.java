// Stand-in for Fabric (io.fabric.sdk.android.Fabric, ProGuard name a.a.a.a.c_2), a crash-report service no
// registry serves: with(Context, Kit...) takes the kits and reports nothing.
package a.a.a.a;

import android.content.Context;

public class c_2 {
    private static final c_2 instance = new c_2();

    public static c_2 a(Context context, Kit... kits) {
        return instance;
    }
}
