// Stand-in for ExoPlayer r1.x's util.Util (ProGuard name g.v): the SDK level and the user agent string.
package com.google.android.exoplayer.g;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class v {
    /** SDK_INT. */
    public static final int a = Build.VERSION.SDK_INT;

    private v() {
    }

    /** getUserAgent(context, applicationName). */
    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Ends with MediaPlayer; ExoPlayer's user agent ends with its library name and version.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") MediaPlayer";
    }
}
