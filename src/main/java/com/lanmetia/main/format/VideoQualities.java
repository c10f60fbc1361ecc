/*
 * Translates video quality keys such as 480p30 into readable labels and back. The table is a
 * LinkedHashMap, so keyFor scans its entries in the order they are listed.
 */
package com.lanmetia.main.format;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.bluetooth.model.OptionalText;

import java.util.LinkedHashMap;
import java.util.Map;

public class VideoQualities {
    public static final Map qualityLabels = new LinkedHashMap() {{
        put("480p30", "480p (30 fps)");
        put("480p60", "480p (60 fps)");
        put("720p25", "720p (25 fps)");
        put("720p30", "720p (30 fps)");
        put("720p50", "720p (50 fps)");
        put("720p60", "720p (60 fps)");
        put("1080p25", "1080p (25 fps)");
        put("1080p30", "1080p (30 fps)");
    }};

    @Nullable
    public static String labelFor(@NonNull OptionalText currentQuality) {
        // Returns null when the text is not one of the listed keys.
        return (String)qualityLabels.get(currentQuality.getText());
    }

    @Nullable
    public static String keyFor(@NonNull String qualityLabel) {
        // The reverse lookup scans all eight entries; the labels are unique, so the first match is
        // the only one, and an unknown label gives null.
        for (Object o : qualityLabels.entrySet()) {
            Map.Entry entry = (Map.Entry)o;
            String label = (String)entry.getValue();
            if (label.equals(qualityLabel)) {
                return (String)entry.getKey();
            }
        }
        return null;
    }

}
