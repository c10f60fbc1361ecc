package com.lanmetia.main.session;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarTinter {

    public static void applyTranslucentStatusBar(Activity context, int tintColor) {
        // This runs only on API 19 exactly. On every other version the window and status bar are
        // left unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Window window = context.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            com.f.a.a_2 systemBarTintManager = new com.f.a.a_2(context);
            systemBarTintManager.a(tintColor);
            systemBarTintManager.a(true);
        }
    }
}
