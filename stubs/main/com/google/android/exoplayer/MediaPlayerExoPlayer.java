// Part of the ExoPlayer r1.x stand-in (com.google.android.exoplayer): the player g_2.b_2.a(...) makes. It plays
// the URI of the video renderer's sample source through android.media.MediaPlayer on the surface sent to the
// video renderer, and reports state changes and errors to the player listeners and the video size to the video
// renderer's listener, all on the thread that made the player.
package com.google.android.exoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.d.h;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class MediaPlayerExoPlayer implements g_2 {
    static final int MSG_SET_SURFACE = 1;

    private final Handler handler;
    private final CopyOnWriteArrayList<c_2> listeners = new CopyOnWriteArrayList<c_2>();
    private final int[] selectedTracks;
    private MediaPlayer mediaPlayer;
    private o videoRenderer;
    private Surface surface;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private boolean prepared;
    private long pendingPositionMs;

    MediaPlayerExoPlayer(int rendererCount) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
        selectedTracks = new int[rendererCount];
    }

    @Override
    public void a(c_2 listener) {
        listeners.add(listener);
    }

    @Override
    public void a(v... renderers) {
        releaseMediaPlayer();
        videoRenderer = null;
        // Only the first video renderer's source is played, and other renderers are ignored;
        // ExoPlayer drives every renderer and can play with no video renderer, while this stub
        // reports an error.
        for (v renderer : renderers) {
            if (renderer instanceof o) {
                videoRenderer = (o) renderer;
                break;
            }
        }
        h source = videoRenderer != null ? videoRenderer.source : null;
        if (source == null) {
            fail(new IllegalStateException("no video renderer"));
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                if (pendingPositionMs > 0) {
                    mp.seekTo((int) pendingPositionMs);
                }
                if (playWhenReady) {
                    mp.start();
                }
                setState(STATE_READY);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mp == mediaPlayer && videoRenderer != null) {
                    videoRenderer.reportVideoSize(width, height);
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (mp == mediaPlayer && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                }
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    setState(STATE_ENDED);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    fail(new IOException("MediaPlayer error " + what + ", " + extra));
                }
                return true;
            }
        });
        try {
            Map<String, String> headers = new HashMap<String, String>();
            if (source.dataSource != null && source.dataSource.userAgent != null) {
                headers.put("User-Agent", source.dataSource.userAgent);
            }
            mediaPlayer.setDataSource(source.dataSource.context, source.uri, headers);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }

    @Override
    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (prepared) {
                if (playWhenReady && state != STATE_ENDED) {
                    mediaPlayer.start();
                } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
            for (c_2 listener : listeners) {
                listener.a(playWhenReady, state);
            }
        }
        // This stub calls onPlayWhenReadyCommitted at once on every call, even when the value is
        // unchanged; ExoPlayer calls it only after its playback thread has taken up a change.
        for (c_2 listener : listeners) {
            listener.a();
        }
    }

    @Override
    public void a(long positionMs) {
        pendingPositionMs = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (state == STATE_ENDED) {
                setState(STATE_READY);
            }
        }
    }

    @Override
    public void c() {
        if (prepared) {
            pendingPositionMs = mediaPlayer.getCurrentPosition();
        }
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    @Override
    public void d() {
        releaseMediaPlayer();
        listeners.clear();
        state = STATE_IDLE;
    }

    @Override
    public int a() {
        return state;
    }

    @Override
    public boolean b() {
        return playWhenReady;
    }

    @Override
    public long f() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPositionMs;
    }

    @Override
    public long e() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int a(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public void a(int rendererIndex, int trackIndex) {
        // The index is only recorded for a(int); ExoPlayer switches the renderer's track, but here
        // nothing that plays changes.
        selectedTracks[rendererIndex] = trackIndex;
    }

    @Override
    public void a(v target, int messageType, Object message) {
        // Only the surface sent to the video renderer is acted on, and every other message is
        // dropped; ExoPlayer hands each message to its renderer.
        if (target instanceof o && messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }
    }

    @Override
    public void b(v target, int messageType, Object message) {
        // Runs at once on the calling thread; ExoPlayer's blocking send waits until its playback
        // thread has delivered the message.
        a(target, messageType, message);
    }

    boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            mediaPlayer = null;
            prepared = false;
            old.release();
        }
    }

    private void fail(Exception cause) {
        releaseMediaPlayer();
        state = STATE_IDLE;
        final f_2 error = new f_2(cause);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (c_2 listener : listeners) {
                    listener.a(error);
                }
                for (c_2 listener : listeners) {
                    listener.a(playWhenReady, state);
                }
            }
        });
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (c_2 listener : listeners) {
                listener.a(playWhenReady, newState);
            }
        }
    }
}
