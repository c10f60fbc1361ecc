/*
 * Reads the platform's navigation bar height resource by name at run time.
 */
package com.lanmetia.main.session;

import android.content.Context;
import android.content.res.Resources;

public class NavigationBarUtils {

    /**
     * Height of the on-screen navigation bar from the platform's navigation_bar_height dimension, 0 where the
     * platform has none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the named dimension does not exist, which the next line
        // maps to a height of 0. Otherwise the dimension is converted to whole pixels.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
