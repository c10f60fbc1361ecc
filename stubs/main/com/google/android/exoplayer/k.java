// Stand-in for ExoPlayer r1.x's MediaCodecAudioTrackRenderer (ProGuard name k): the audio renderer; the
// MediaPlayer that plays the video renderer's source plays its sound too.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.d.h;

public class k extends m {
    public k(h source, l mediaCodecSelector, Object drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, a_2 eventListener, com.google.android.exoplayer.a.a_2 audioCapabilities,
            int streamType) {
        // Only the source and handler are kept, so eventListener gets none of the errors
        // ExoPlayer's renderer reports.
        super(source, eventHandler);
    }

    /** EventListener. */
    public interface a_2 extends m.EventListener {
        /** onAudioTrackInitializationError. */
        void a(com.google.android.exoplayer.a.c_2.d_2 e);

        /** onAudioTrackWriteError. */
        void a(com.google.android.exoplayer.a.c_2.f e);

        /** onAudioTrackUnderrun. */
        void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }
}
