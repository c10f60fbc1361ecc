// Stand-in for ExoPlayer r1.x's TrackRenderer (ProGuard name v): one renderer handed to the player.
package com.google.android.exoplayer;

public abstract class v {
}
