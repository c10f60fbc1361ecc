// Stand-in for ExoPlayer r1.x's audio.AudioTrack (ProGuard name a.c_2): only its two exception types are named.
package com.google.android.exoplayer.a;

public final class c_2 {
    private c_2() {
    }

    /** InitializationException. */
    public static final class d_2 extends Exception {
        public d_2(String message) {
            super(message);
        }
    }

    /** WriteException. */
    public static final class f extends Exception {
        public f(String message) {
            super(message);
        }
    }
}
