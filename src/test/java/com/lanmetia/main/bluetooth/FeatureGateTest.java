/*
 * Checks that FeatureGate allows video qualities by the clip firmware version that SemVer parses,
 * and that text without digits is refused.
 */
package com.lanmetia.main.bluetooth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmetia.main.preferences.SemVer;

import org.junit.Test;

public class FeatureGateTest {
    @Test
    public void videoQualitiesFollowTheClipFirmware() {
        FeatureGate gate = new FeatureGate();
        // The prefix and suffix around the digits are ignored, and at 1.3.5 the 60 fps quality is
        // still off.
        gate.setClipVersion(SemVer.parse("fw 1.3.5-rc"));
        assertTrue(gate.isSupportedQuality("1080p30"));
        assertFalse(gate.isSupportedQuality("1080p60"));

        gate.setClipVersion(SemVer.parse("1.3.6"));
        // The 60 fps quality turns on at 1.3.6.
        assertTrue(gate.isSupportedQuality("1080p60"));
        assertFalse(gate.lacksVersion154());
        gate.setClipVersion(SemVer.parse("1.10.0"));
        assertTrue(gate.lacksVersion154());
    }

    @Test(expected = IllegalArgumentException.class)
    public void versionWithoutDigitsIsRefused() {
        // Parsing text that has no digits throws IllegalArgumentException.
        SemVer.parse("unknown");
    }
}
