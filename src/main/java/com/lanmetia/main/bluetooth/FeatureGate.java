package com.lanmetia.main.bluetooth;

import android.support.annotation.NonNull;

import com.lanmetia.main.preferences.SemVer;

/**
 * Represents things that are enabled or disabled for a particular clip, based on its version.
 */
public class FeatureGate {
    /**
     * Never null: setClipVersion rejects null, so the checks below call isOlderThan without a
     * guard.
     */
    private SemVer clipVersion = SemVer.ZERO;

    public SemVer getClipVersion() {
        return clipVersion;
    }

    public void setClipVersion(SemVer clipVersion) {
        if (clipVersion == null) {
            throw new IllegalArgumentException("Clip version must not be null");
        }

        this.clipVersion = clipVersion;
    }

    /**
     * Checks if a video quality is supported for the current clip version.
     *
     * @param quality the string version of the quality
     * @return true if this video quality is supported
     */
    public boolean isSupportedQuality(@NonNull String quality) {
        // quality must not be null; a switch on a null String throws NullPointerException.
        switch (quality) {
        case "720p30":
        case "1080p30":
            return true;
        default:
            // other qualities need clip version 1.3.6 or newer
            return !clipVersion.isOlderThan(SemVer.parse("1.3.6"));
        }
    }

    /**
     * True when the clip version is 1.3.6 or newer, including 1.3.6 itself.
     */
    public boolean lacksVersion136() {
        return !clipVersion.isOlderThan(SemVer.parse("1.3.6"));
    }

    /**
     * True for 1.3.0 or newer.
     */
    public boolean lacksVersion130() {
        return !clipVersion.isOlderThan(SemVer.parse("1.3.0"));
    }

    /**
     * True for 1.5.4 or newer.
     */
    public boolean lacksVersion154() {
        return !clipVersion.isOlderThan(SemVer.parse("1.5.4"));
    }
}
