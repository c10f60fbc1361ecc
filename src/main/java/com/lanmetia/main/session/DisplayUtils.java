/*
 * Converts dp values to pixels using the context's display metrics.
 */
package com.lanmetia.main.session;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to pixels for the context's display.
     */
    public static float toPixels(int dp, Context context) {
        // The result is scaled by the display density and not rounded: 16 dp at density 1.5 gives
        // 24.0f, and 15 dp gives 22.5f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
