// Stand-in for ExoPlayer r1.x's ExoPlayer interface (com.google.android.exoplayer.ExoPlayer, ProGuard name g_2),
// a media engine no registry serves. The player that b_2.a(...) makes plays the video renderer's URI through
// android.media.MediaPlayer (see MediaPlayerExoPlayer).
package com.google.android.exoplayer;

public interface g_2 {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** Factory. */
    final class b_2 {
        private b_2() {
        }

        /** newInstance(rendererCount, minBufferMs, minRebufferMs). */
        public static g_2 a(int rendererCount, int minBufferMs, int minRebufferMs) {
            // minBufferMs and minRebufferMs are ignored here; ExoPlayer's factory makes a player
            // that buffers to those limits.
            return new MediaPlayerExoPlayer(rendererCount);
        }
    }

    /** Listener. */
    interface c_2 {
        /** onPlayerStateChanged. */
        void a(boolean playWhenReady, int playbackState);

        /** onPlayerError. */
        void a(f_2 error);

        /** onPlayWhenReadyCommitted. */
        void a();
    }

    /** addListener. */
    void a(c_2 listener);

    /** prepare. */
    void a(v... renderers);

    /** setPlayWhenReady. */
    void a(boolean playWhenReady);

    /** seekTo. */
    void a(long positionMs);

    /** stop. */
    void c();

    /** release. */
    void d();

    /** getPlaybackState. */
    int a();

    /** getPlayWhenReady. */
    boolean b();

    /** getCurrentPosition. */
    long f();

    /** getDuration (-1 when unknown). */
    long e();

    /** getSelectedTrack. */
    int a(int rendererIndex);

    /** setSelectedTrack. */
    void a(int rendererIndex, int trackIndex);

    /** sendMessage. */
    void a(v target, int messageType, Object message);

    /** blockingSendMessage. */
    void b(v target, int messageType, Object message);
}
