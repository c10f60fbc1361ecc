/*
 * Maps tap action codes 0 to 3 to user-facing text, internal names and short labels;
 * describeTapActionSetting adds the video duration for code 3 and otherwise defers to
 * describeTapAction.
 */
package com.lanmetia.main.format;

import android.support.annotation.NonNull;

import com.lanmetia.main.bluetooth.button.TapAction;

public class TapActionFormat {
    @NonNull
    public static CharSequence describeTapAction(int action) {
        switch (action) {
            case 3:
                return "Record a video";
            case 2:
                return "Take a photo";
            case 1:
                return "Only show battery status";
            case 0:
                return "Disabled";
        }

        // Codes outside 0 to 3 throw here, unlike tapActionLabel, which falls back to "disabled".
        throw new IllegalArgumentException("Not a TapAction: " + action);
    }
    @NonNull
    public static String tapActionName(int action) {
        switch (action) {
            case 3:
                return "RecordVideo";
            case 2:
                return "TakePicture";
            case 1:
                return "ShowBatteryStatus";
            case 0:
                return "None";
        }

        // An unknown code is an error here as well, not a default name.
        throw new IllegalArgumentException("Not a TapAction: " + action);
    }

    @NonNull
    public static CharSequence describeTapActionSetting(@NonNull TapAction tapAction) {
        int type = tapAction.getType();
        if (type == 3) {
            // Only the video action carries a duration, so a duration of 10 gives "Record 10
            // seconds video".
            return "Record " + tapAction.getVideoDuration() + " seconds video";
        } else {
            return describeTapAction(type);
        }
    }

    @NonNull
    public static String tapActionLabel(int action) {
        switch (action) {
            case 3:
                return "record video";
            case 2:
                return "take photo";
            case 1:
                return "battery status";
        }
        // Any code other than 1, 2 or 3, including 0 and negative values, yields "disabled"
        // without throwing.
        return "disabled";
    }

}
