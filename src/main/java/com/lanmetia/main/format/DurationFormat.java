/*
 * Turns a whole number of seconds into display text, either long as "N seconds" or short as "N s";
 * the holder overload unwraps its value and uses the long form, so 30 gives "30 seconds".
 */
package com.lanmetia.main.format;

import android.support.annotation.NonNull;

import com.lanmetia.main.bluetooth.model.IntHolder;

public class DurationFormat {
    public static CharSequence formatSeconds(@NonNull IntHolder duration) {
        return formatSecondsLong(duration.getValue());
    }

    public static CharSequence formatSecondsLong(int originalDuration) {
        return originalDuration + " seconds";
    }
    public static CharSequence formatSecondsShort(int originalDuration) {
        return originalDuration + " s";
    }
}
