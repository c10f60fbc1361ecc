// Stand-in for ExoPlayer r1.x's upstream.DefaultBandwidthMeter (ProGuard name f.i); the MediaPlayer path takes
// no bandwidth samples, so its listener is not called.
package com.google.android.exoplayer.f;

import android.os.Handler;

public final class i implements d_2 {
    public i(Handler eventHandler, d_2.a_2 eventListener) {
    }
}
