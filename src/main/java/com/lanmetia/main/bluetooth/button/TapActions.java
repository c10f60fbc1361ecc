/*
 * Pairs the double-tap and triple-tap actions parsed from one JSON reply, and hands the same video
 * duration to both of them.
 */
package com.lanmetia.main.bluetooth.button;

import android.support.annotation.NonNull;

public class TapActions {
    private DoubleTapAction doubleTap;
    private TripleTapAction tripleTap;

    public TapActions(DoubleTapAction doubleTap, TripleTapAction tripleTap) {
        this.doubleTap = doubleTap;
        this.tripleTap = tripleTap;
    }

    public DoubleTapAction getDoubleTap() {
        return doubleTap;
    }

    public TripleTapAction getTripleTap() {
        return tripleTap;
    }

    /**
     * Each half parses the string on its own, so a reply without onTripleTap still gives a parsed
     * double tap beside a type-0 triple tap.
     */
    public static TapActions parse(@NonNull String json, int videoDuration) {
        return new TapActions(
                DoubleTapAction.parseDoubleTap(json, videoDuration),
                TripleTapAction.parseTripleTap(json, videoDuration)
        );
    }
}
