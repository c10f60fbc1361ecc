package com.lanmetia.main.bluetooth.button;

/**
 * Pairs an action type with the video duration it was parsed with. The duration is kept for every
 * type, but only type 3 exposes it.
 */
public abstract class TapAction {
    protected final int type;
    protected final int duration;

    public TapAction(int type, int duration) {
        this.type = type;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    // Only the video recording action (type 3) has a duration
    public int getVideoDuration() {
        return type == 3 ? duration : 0;
    }

    // 0: none, 1: show battery status, 2: take picture, 3: record video
    protected static int parseType(String value) {
        // Matching is exact and case-sensitive. A null value throws NullPointerException from the
        // string switch.
        switch (value) {
            case "ShowBatteryStatus":
                return 1;
            case "RecordVideo":
                return 3;
            case "TakePicture":
                return 2;
            case "None":
            default:
                return 0;
        }
    }
}
