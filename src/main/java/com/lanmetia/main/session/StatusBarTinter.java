/*
 * Makes an activity's status bar translucent and tints it with the given color, but only when the
 * device runs API level 19 exactly; every other version is left untouched.
 */
package com.lanmetia.main.session;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarTinter {

    public static void applyTranslucentStatusBar(Activity context, int tintColor) {
        // The check is equality, not >=, so API 20 and above skip this as well.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Window window = context.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            com.readystatesoftware.systembartint.SystemBarTintManager systemBarTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(context);
            systemBarTintManager.setStatusBarTintColor(tintColor);
            systemBarTintManager.setStatusBarTintEnabled(true);
        }
    }
}
