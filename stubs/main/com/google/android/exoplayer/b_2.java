// Stand-in for ExoPlayer r1.x's CodecCounters (ProGuard name b_2): decoder counters (the MediaPlayer does the
// decoding, so they stay 0).
package com.google.android.exoplayer;

public final class b_2 {
    public int renderedOutputBufferCount;
    public int droppedOutputBufferCount;
}
