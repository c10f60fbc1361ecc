// Stand-in for ExoPlayer r1.x's MediaCodecTrackRenderer (ProGuard name m): a renderer fed by a sample source and
// reporting to an event listener through a handler.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.d.h;

public abstract class m extends v {
    /** codecCounters. */
    public final b_2 a = new b_2();
    final h source;
    final Handler eventHandler;

    m(h source, Handler eventHandler) {
        this.source = source;
        this.eventHandler = eventHandler;
    }

    /** EventListener. */
    public interface EventListener {
        /** onDecoderInitializationError. */
        void a(a_2 e);

        /** onCryptoError. */
        void a(MediaCodec.CryptoException e);

        /** onDecoderInitialized. */
        void a(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    /** DecoderInitializationException. */
    public static class a_2 extends Exception {
        /** secureDecoderRequired. */
        public final boolean b;
        /** decoderName (null when no decoder was found). */
        public final String c;

        public a_2(String message, Throwable cause, boolean secureDecoderRequired, String decoderName) {
            super(message, cause);
            this.b = secureDecoderRequired;
            this.c = decoderName;
        }
    }
}
