// Stand-in for ExoPlayer r1.x's MediaCodecVideoTrackRenderer (ProGuard name o): the video renderer; the player
// plays its sample source's URI on the surface sent to it and reports the video size to its listener.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.d.h;

public class o extends m {
    private final a_2 eventListener;

    public o(Context context, h source, l mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
            Handler eventHandler, a_2 eventListener, int maxDroppedFrameCountToNotify) {
        super(source, eventHandler);
        this.eventListener = eventListener;
    }

    /** EventListener. */
    public interface a_2 extends m.EventListener {
        /** onDroppedFrames. */
        void a(int count, long elapsed);

        /** onVideoSizeChanged. */
        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        /** onDrawnToSurface. */
        void a(Surface surface);
    }

    void reportVideoSize(final int width, final int height) {
        if (eventListener == null) {
            return;
        }
        Runnable report = new Runnable() {
            @Override
            public void run() {
                // Rotation is always 0 and the pixel ratio always 1 here, while ExoPlayer passes
                // the stream's own values.
                eventListener.a(width, height, 0, 1f);
            }
        };
        if (eventHandler != null) {
            eventHandler.post(report);
        } else {
            report.run();
        }
    }
}
