// Stand-in for ExoPlayer r1.x's ExoPlaybackException (ProGuard name f_2): a playback failure, its cause kept.
package com.google.android.exoplayer;

public class f_2 extends Exception {
    public f_2(Throwable cause) {
        super(cause);
    }
}
