// Stand-in for ExoPlayer r1.x's audio.AudioCapabilitiesReceiver (ProGuard name a.b_2): while registered, tells
// its listener when the audio capabilities change (HDMI audio plugged or unplugged).
package com.google.android.exoplayer.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class b_2 {
    private final Context context;
    private final b_3 listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInitialStickyBroadcast()) {
                return;
            }
            a_2 capabilities = a_2.a(intent);
            if (!capabilities.equals(current)) {
                current = capabilities;
                listener.a(capabilities);
            }
        }
    };
    private a_2 current;

    public b_2(Context context, b_3 listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    /** Listener. */
    public interface b_3 {
        /** onAudioCapabilitiesChanged. */
        void a(a_2 audioCapabilities);
    }

    /** register: returns the current capabilities. */
    public a_2 a() {
        // This stub registers on every SDK level; ExoPlayer's receiver registers only from API 21
        // and reports default capabilities below that.
        current = a_2.a(context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
        return current;
    }

    /** unregister. */
    public void b() {
        context.unregisterReceiver(receiver);
    }
}
