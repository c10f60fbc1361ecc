// Stand-in for ExoPlayer r1.x's audio.AudioCapabilities (ProGuard name a.a_2): whether the current audio route
// (HDMI) takes encoded audio, read from the sticky ACTION_HDMI_AUDIO_PLUG broadcast.
package com.google.android.exoplayer.a;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.Arrays;

public final class a_2 {
    private final int[] supportedEncodings;
    private final int maxChannelCount;

    a_2(int[] supportedEncodings, int maxChannelCount) {
        this.supportedEncodings = supportedEncodings != null ? supportedEncodings.clone() : new int[0];
        Arrays.sort(this.supportedEncodings);
        this.maxChannelCount = maxChannelCount;
    }

    /** getCapabilities. */
    public static a_2 a(Context context) {
        return a(context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
    }

    static a_2 a(Intent intent) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            // With no HDMI audio plugged in, this stub lists no encodings, while ExoPlayer's
            // default capabilities list 16-bit PCM with two channels.
            return new a_2(null, 2);
        }
        return new a_2(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0));
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof a_2)) {
            return false;
        }
        a_2 that = (a_2) other;
        return maxChannelCount == that.maxChannelCount && Arrays.equals(supportedEncodings, that.supportedEncodings);
    }

    @Override
    public int hashCode() {
        return maxChannelCount + 31 * Arrays.hashCode(supportedEncodings);
    }
}
