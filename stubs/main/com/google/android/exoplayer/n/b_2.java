// Stand-in for ExoPlayer r1.x's MediaCodecUtil.DecoderQueryException (ProGuard name n.b_2).
package com.google.android.exoplayer.n;

public class b_2 extends Exception {
    public b_2(String message, Throwable cause) {
        super(message, cause);
    }
}
