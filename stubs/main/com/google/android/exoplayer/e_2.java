// Stand-in for ExoPlayer r1.x's DummyTrackRenderer (ProGuard name e_2): a renderer that renders nothing.
package com.google.android.exoplayer;

public class e_2 extends v {
}
