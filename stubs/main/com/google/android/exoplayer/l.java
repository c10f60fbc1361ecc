// Stand-in for ExoPlayer r1.x's MediaCodecSelector (ProGuard name l); the MediaPlayer picks the decoder.
package com.google.android.exoplayer;

public class l {
    /** DEFAULT. */
    public static final l a = new l();
}
