// Stand-in for ExoPlayer r1.x's util.PlayerControl (ProGuard name g.p): the player as a MediaController's
// MediaPlayerControl.
package com.google.android.exoplayer.g;

import android.widget.MediaController;

import com.google.android.exoplayer.g_2;

public class p implements MediaController.MediaPlayerControl {
    private final g_2 player;

    public p(g_2 player) {
        this.player = player;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 here; ExoPlayer's PlayerControl throws UnsupportedOperationException.
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        // Gives 100 when ready or ended and 0 otherwise; ExoPlayer reports the player's real
        // buffered percentage.
        return player.a() == g_2.STATE_READY || player.a() == g_2.STATE_ENDED ? 100 : 0;
    }

    @Override
    public int getCurrentPosition() {
        long duration = player.e();
        return duration == -1 ? 0 : (int) player.f();
    }

    @Override
    public int getDuration() {
        long duration = player.e();
        return duration == -1 ? 0 : (int) duration;
    }

    @Override
    public boolean isPlaying() {
        return player.b();
    }

    @Override
    public void start() {
        player.a(true);
    }

    @Override
    public void pause() {
        player.a(false);
    }

    @Override
    public void seekTo(int timeMillis) {
        long seekPosition = player.e() == -1 ? 0 : Math.min(Math.max(0, timeMillis), getDuration());
        player.a(seekPosition);
    }
}
