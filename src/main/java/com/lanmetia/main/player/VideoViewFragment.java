package com.lanmetia.main.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.base.BaseFragment;

import org.joda.time.Duration;

/**
 * Video player fragment using Android's {@link VideoView}
 */
public class VideoViewFragment extends BaseFragment {

    private static final String VIDEO_DURATION_KEY = "video_duration";
    private static final String VIDEO_URI_KEY = "video_uri";

    /**
     * A timeout of 0 keeps the MediaController visible until hide() is called.
     */
    private static final int MEDIA_CONTROLLER_SHOW_TIME = 0;
    private static final String VIDEO_POSITION_KEY = "video_position";
    private static final String FINISHED_PLAYBACK_KEY = "has_finished_playing";
    private static final int VIDEO_FRAME_SHOW_DELAY_MILLIS = 500;

    // The view that holds the video player
    private ViewGroup container;

    // The main spinner that indicates buffering state
    private ProgressBar progressBar;

    // The main view that actually shows video
    private VideoView videoView;

    // The controller that the user uses to control the VideoView
    private MediaController mediaController;

    /** Hint for whether this is the first playback (so we should start at the beginning) */
    private boolean hasRestoredState;

    /** Hint for whether our state has changed from playing to finished (so we can detect the back
     * button press). */
    private boolean hasFinishedPlaying;

    private int playbackPosition;

    private NoisyReceiver noisyReceiver;


    /**
     * Both arguments are required. getVideoUri and getVideoDuration throw IllegalStateException
     * when one is missing.
     */
    public static VideoViewFragment newInstance(Uri videoUri, Duration videoDuration) {
        VideoViewFragment fragment = new VideoViewFragment();

        Bundle arguments = new Bundle(2);
        arguments.putParcelable(VIDEO_URI_KEY, videoUri);
        arguments.putSerializable(VIDEO_DURATION_KEY, videoDuration);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This is the position captured in the last onPause, not a live read from the VideoView.
        outState.putInt(VIDEO_POSITION_KEY, playbackPosition);
        outState.putBoolean(FINISHED_PLAYBACK_KEY, hasFinishedPlaying);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_player, group, false);
        container = (ViewGroup) view.findViewById(R.id.fragment_video_player);
        progressBar = (ProgressBar) container.findViewById(R.id.centered_progress);
        videoView = (VideoView) container.findViewById(R.id.video_view);
        mediaController = new MediaController(getContext(), false);

        return container;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        mediaController.setAnchorView(container);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Seeking back to 0 lets isPlaybackFinished recognise the finished state when the
                // back key is pressed.
                mp.seekTo(0);

                // We want to show the controller once the video has ended playback
                showControls(MEDIA_CONTROLLER_SHOW_TIME);

                AnalyticsTracker.trackOpenedMoment(String.valueOf(getVideoDuration().getMillis()));

                hasFinishedPlaying = true;
            }

        });

        showVideoDelayed();

        videoView.setVideoURI(getVideoUri());

        // Setup our back button to behave the same as it does for the wheel time control, provided
        // the video has finished playback.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && isPlaybackFinished()) {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });

        // On restore, playback is not started here. onResume seeks to the saved position and
        // resumes instead.
        if (savedInstanceState != null) {
            // Resuming playback from a previous state
            this.playbackPosition = savedInstanceState.getInt(VIDEO_POSITION_KEY, 0);
            hasRestoredState = true;
            hasFinishedPlaying = savedInstanceState.getBoolean(FINISHED_PLAYBACK_KEY);
        } else {
            this.playbackPosition = 0;
            this.hasRestoredState = false;
            hasFinishedPlaying = false;

            // The first time we've come in to play back, so start the video.
            videoView.start();
        }

        noisyReceiver = new NoisyReceiver();
        noisyReceiver.register();
    }

    @NonNull
    private Duration getVideoDuration() {
        Duration videoDuration = (Duration) getArguments().getSerializable(VIDEO_DURATION_KEY);
        if (videoDuration == null) {
            throw new IllegalStateException("Video duration argument is missing");
        }
        return videoDuration;
    }

    private void showVideoDelayed() {
        // Show the video frame with a delay to smooth out the fade-in transition
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setVisibility(View.VISIBLE);
            }
        }, VIDEO_FRAME_SHOW_DELAY_MILLIS);
    }

    /**
     * Whether the playback has finished. Note that the {@link VideoView} can be paused before
     * playback has started, so we can't simply test the current playback position.
     */
    private boolean isPlaybackFinished() {
        return hasFinishedPlaying && !videoView.isPlaying() && videoView.getCurrentPosition() == 0;
    }

    @NonNull
    private Uri getVideoUri() {
        Uri uri = getArguments().getParcelable(VIDEO_URI_KEY);
        if (uri == null) {
            throw new IllegalStateException("Missing video URI argument");
        }
        return uri;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause always sets hasRestoredState, so every resume after a pause seeks back and
        // resumes. The first resume after fresh creation skips this because start() has already
        // run.
        if (hasRestoredState) {
            videoView.seekTo(playbackPosition);
            videoView.resume();
        }
    }

    @Override
    public void onPause() {
        hasRestoredState = true;
        // The position must be read before suspend(), which releases the underlying media player.
        playbackPosition = videoView.getCurrentPosition();
        videoView.suspend();

        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideControls();
    }

    @Override
    public void onDestroyView() {
        noisyReceiver.unregister();

        // Stops playback and releases the media player when the view is torn down. Unregistering
        // the receiver first keeps register and unregister paired per view.
        videoView.stopPlayback();
        super.onDestroyView();
    }

    public void pausePlayback() {
        videoView.pause();
    }

    public void showControls(int duration) {
        mediaController.show(duration);
    }

    public void hideControls() {
        mediaController.hide();
    }

    private class NoisyReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            getContext().registerReceiver(this, intentFilter);
        }
        public void unregister() {
            getContext().unregisterReceiver(this);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // The audio output is about to switch to the speaker, for example when headphones are
            // unplugged, so playing video is paused. Video that is already paused is left alone.
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

}
