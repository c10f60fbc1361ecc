// Stand-in for ExoPlayer r1.x's upstream.BandwidthMeter (ProGuard name f.d_2) and its EventListener.
package com.google.android.exoplayer.f;

public interface d_2 {
    /** EventListener. */
    interface a_2 {
        /** onBandwidthSample. */
        void b(int elapsedMs, long bytes, long bitrate);
    }
}
