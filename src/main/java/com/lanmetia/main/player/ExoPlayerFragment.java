/*
 * Plays one Video in a SurfaceView through the VideoPlayer wrapper and drives it from a
 * MediaController anchored on the container. The render URL is resolved from the Video in the
 * arguments, and buildMediaSource turns it into a renderer builder for a new player. Lifecycle
 * callbacks build and release the player: in onStart/onStop when v.a exceeds
 * Build.VERSION_CODES.M, otherwise in onResume/onPause. The shared position field carries the
 * playback point from release to the seekTo of the next player. The previous/next buttons query
 * the local database for a neighbouring video, swap the renderer on the live player and notify the
 * host activity.
 */
package com.lanmetia.main.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.CursorIndexOutOfBoundsException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.f_2;
import com.google.android.exoplayer.g.v;
import com.google.android.exoplayer.g_2;
import com.google.android.exoplayer.m;
import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.database.squidb.NarrativeDatabase;
import com.lanmetia.main.database.squidb.mappers.MomentMapper;
import com.lanmetia.main.database.squidb.mappers.TimelineEntryMapper;
import com.lanmetia.main.database.squidb.mappers.VideoMapper;
import com.lanmetia.main.database.squidb.models.MomentModel;
import com.lanmetia.main.database.squidb.models.TimelineEntryModel;
import com.lanmetia.main.database.squidb.models.VideoModel;
import com.lanmetia.main.render.ConnectivityRenderUrlSelector;
import com.lanmetia.main.render.NoRenderUrlException;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.player2.ExtractorRendererBuilder;
import com.lanmetia.main.player2.VideoEventLogger;
import com.lanmetia.main.player2.VideoPlayer;
import com.yahoo.squidb.a.i;
import com.yahoo.squidb.a.n;
import com.yahoo.squidb.a.p;

import timber.log.Timber;

import java.util.List;

/**
 * Video player fragment using ExoPlayer
 */
public class ExoPlayerFragment extends BaseFragment
        implements SurfaceHolder.Callback, com.google.android.exoplayer.a.b_2.b_3, VideoPlayer.CuesListener,
        VideoPlayer.Marker, VideoPlayer.PlayerListener {

    /**
     * The argument under this key holds the whole serialized Video, not only an id.
     */
    private static final String VIDEO_UUID = "video";
    /**
     * Argument key for the integer that selects which queries the previous/next buttons run: 0
     * uses start timestamps, 2 uses favourited times.
     */
    private static final String FROM_INDEX = "from";

    /**
     * MediaController.show with a timeout of 0 keeps the controller on screen until hide is
     * called.
     */
    private static final int MEDIA_CONTROLLER_SHOW_TIME = 0;
    private static final String VIDEO_POSITION_KEY = "video_position";
    private static final String FINISHED_PLAYBACK_KEY = "has_finished_playing";
    /**
     * Milliseconds between onViewCreated and the video frame becoming visible.
     */
    private static final int VIDEO_FRAME_SHOW_DELAY_MILLIS = 500;

    /**
     * The host activity must implement this, because onCreateView casts getActivity() to it; it is
     * called each time playVideo switches to another video.
     */
    public interface VideoChangeListener {
        void onVideoChanged(Video video);
    }

    // The view that holds the player
    private ViewGroup container;

    // The controller that the user uses to control the ExoPlayerFragment
    private MediaController mediaController;

    // The main spinner that indicates buffering state
    private ProgressBar progressBar;

    /**
     * Its holder reports surface creation and destruction back to this fragment, which attaches
     * the surface to the player or clears it.
     */
    private SurfaceView surfaceView;
    /**
     * Covers the video area; onVideoSizeChanged hides it, and stopPlayer shows it again after the
     * player is released.
     */
    private View shutter;
    private AspectRatioFrameLayout aspectRatioFrame;

    /**
     * Stays null when no render URL could be selected, and then resumePlayer never builds a
     * player.
     */
    private Uri videoUri;

    // Whether playback has reached the end of the video
    private boolean hasFinishedPlaying;

    /**
     * Created with this fragment as its listener, which makes a(...) below its callback; a() runs
     * in onCreateView and b() in onDestroy.
     */
    private com.google.android.exoplayer.a.b_2 audioPlayer;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView.
     */
    private AudioNoisyReceiver noisyReceiver;
    /**
     * A new logger is started for each player built and is ended and dropped together with that
     * player in releasePlayer.
     */
    private VideoEventLogger playerListener;

    // Wrapper around the exo player
    private VideoPlayer player;

    /**
     * Set when a player is built or after an error, so the next initializePlayer call prepares the
     * player exactly once.
     */
    private boolean needsPrepare;
    /**
     * Last known playback position: saved in the instance state, refreshed in onPause and
     * releasePlayer, and passed to seekTo when a new player is built.
     */
    private long position;

    /** Hint for whether this is the first playback (so we should start at the beginning) */
    private boolean hasRestoredState;

    /**
     * The video being shown; playVideo replaces it, and the neighbour queries compare against its
     * timeline entry.
     */
    private Video video;
    private int from;

    /**
     * Kept after onCreateView because playVideo resolves the URL of each new video through it.
     */
    private ConnectivityRenderUrlSelector videoUriResolver;

    // Extracts the information from a timeline entry cursor
    private TimelineEntryMapper timelineEntryMapper;

    /**
     * The host activity, told about each video that playVideo switches to.
     */
    private VideoChangeListener listener;

    /**
     * The index is autoboxed to an Integer and stored as a Serializable, which onCreateView casts
     * back to Integer.
     */
    public static ExoPlayerFragment newInstance(Video playable, int from) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();

        Bundle arguments = new Bundle(1);
        arguments.putSerializable(VIDEO_UUID, playable);
        arguments.putSerializable(FROM_INDEX, from);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The position written here is the one captured at the last pause or release, not a fresh read
     * from the player.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(VIDEO_POSITION_KEY, position);
        outState.putBoolean(FINISHED_PLAYBACK_KEY, hasFinishedPlaying);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup rootView, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exo_player, rootView, false);
        container = (ViewGroup) view.findViewById(R.id.fragment_video_player);
        progressBar = (ProgressBar) container.findViewById(R.id.centered_progress);
        mediaController = new MediaController(getContext(), false);
        aspectRatioFrame = (AspectRatioFrameLayout) container.findViewById(R.id.video_frame);
        shutter = container.findViewById(R.id.shutter);
        surfaceView = (SurfaceView) container.findViewById(R.id.surface_view);
        // The callback is registered before any player exists; surfaceCreated then has nothing to
        // attach, and initializePlayer attaches the surface itself.
        surfaceView.getHolder().addCallback(this);

        video = (Video) getArguments().getSerializable(VIDEO_UUID);
        from = (Integer) getArguments().getSerializable(FROM_INDEX);

        videoUriResolver = new ConnectivityRenderUrlSelector(getActivity());

        // On failure videoUri stays null, so the view still shows but no player is built, and
        // touches do not toggle the controls.
        try {
            videoUri = Uri.parse(videoUriResolver.selectRenderUrl(video));
        } catch (NoRenderUrlException e) {
            Timber.e(e, "Failed to show %s", video);
            Toast.makeText(getActivity(), R.string.video_unavailable, Toast.LENGTH_SHORT).show();
        }

        // Maps the joined timeline entry, moment and video rows that the previous/next queries
        // return.
        timelineEntryMapper = new TimelineEntryMapper(new MomentMapper(), new VideoMapper());

        audioPlayer = new com.google.android.exoplayer.a.b_2(getContext(), this);

        // Paired with audioPlayer.b() in onDestroy.
        audioPlayer.a();

        // Returning true for every event keeps the gesture coming to this listener, so ACTION_DOWN
        // toggles the controls and ACTION_UP still reports a click.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControls();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }
        });

        // Throws ClassCastException if the host activity does not implement VideoChangeListener.
        listener = (VideoChangeListener) getActivity();

        return container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mediaController.setAnchorView(container);

        // Queued here so the frame appears VIDEO_FRAME_SHOW_DELAY_MILLIS after the view exists.
        showVideoFrame();

        // Setup our back button to behave the same as it does for the wheel time control, provided
        // the video has finished playback.
        aspectRatioFrame.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && isPlaybackFinished()) {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;

            }
        });

        // A restored position becomes the seek target of the next player built in
        // initializePlayer.
        if (savedInstanceState != null) {
            // Resuming playback from a previous state
            this.position = savedInstanceState.getLong(VIDEO_POSITION_KEY, 0);
            hasRestoredState = true;
            hasFinishedPlaying = savedInstanceState.getBoolean(FINISHED_PLAYBACK_KEY);
        } else {
            this.position = 0;
            this.hasRestoredState = false;
            hasFinishedPlaying = false;
        }

        // setup headset observer
        noisyReceiver = new AudioNoisyReceiver();
        noisyReceiver.register();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On this branch the player lives between onStart and onStop; otherwise onResume and
        // onPause manage it.
        if (v.a > Build.VERSION_CODES.M) {
            resumePlayer();
        }
    }

    /**
     * The first call builds a player that plays as soon as it is ready. Later calls only bring an
     * existing player back to the foreground. Without a render URL no player is built.
     */
    private void resumePlayer() {
        if (videoUri == null) {
            return;
        }
        if (player == null) {
            initializePlayer(true);
        } else {
            player.setVideoDisabled(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (v.a > Build.VERSION_CODES.M) {
            stopPlayer();
        }
    }

    /**
     * The shutter hides the last frame until the next player reports a video size.
     */
    private void stopPlayer() {
        releasePlayer();
        shutter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer does nothing when onPause or onStop already released the player.
        audioPlayer.b();
        releasePlayer();
    }

    private void showVideoFrame() {
        // Show the video frame with a delay to smooth out the fade-in transition
        aspectRatioFrame.postDelayed(new Runnable() {
            @Override public void run() {
                aspectRatioFrame.setVisibility(View.VISIBLE);
            }
        }, VIDEO_FRAME_SHOW_DELAY_MILLIS);
    }

    /**
     * Whether the playback has finished: playback reached the end once, the player is not in the
     * ready state (4) and the position is back at the start.
     */
    private boolean isPlaybackFinished() {
        // Calls into player directly, so this is only evaluated from the back-key handler while a
        // player exists.
        return hasFinishedPlaying && player.getPlaybackState() != g_2.STATE_READY && player.getCurrentPosition() == 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the other branch, onStart normally created the player already. The null check still
        // guarantees a player exists after onResume whenever a render URL was found.
        if (v.a <= Build.VERSION_CODES.M || player == null) {
            resumePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // player is null here only when no render URL was found. The position is read before any
        // release so it can serve as the resume point.
        if (player != null) {
            position = player.getCurrentPosition();
        }
        // On this branch the player is released on every pause and rebuilt in onResume at the
        // position read above.
        if (v.a <= Build.VERSION_CODES.M) {
            stopPlayer();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change moves the anchor view, so the controller is hidden rather than
        // left at the old place.
        hideControls();
    }

    @Override
    public void onDestroyView() {
        noisyReceiver.unregister();

        super.onDestroyView();
    }

    /**
     * Also called by the noisy-audio receiver; the player is kept and only stops playing once it
     * is ready.
     */
    public void pausePlayback() {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(false);
    }

    public void showControls(int duration) {
        mediaController.show(duration);
    }

    public void hideControls() {
        mediaController.hide();
    }

    /**
     * Ignored when no player exists, because the controller has no media to control then.
     */
    private void toggleControls() {
        if (player == null) {
            return;
        }
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show(MEDIA_CONTROLLER_SHOW_TIME);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When no player exists yet, initializePlayer attaches the surface later.
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // The player is detached from the surface before the surface goes away.
            player.clearSurface();
        }
    }

    /**
     * The builder captures videoUri at call time, so playVideo assigns the new URI before calling
     * this.
     */
    private VideoPlayer.RendererBuilder buildMediaSource() {
        String userAgent = v.a(getContext(), "DemoPlayerDemo");
        return new ExtractorRendererBuilder(getContext(), userAgent, videoUri);
    }

    /**
     * Builds and wires a player only when none exists, then prepares it if needed, and always
     * reattaches the surface and applies autoPlay. Example: after a pause at 12000, releasePlayer
     * stores 12000, and the next call creates a player that seeks to 12000 before prepare.
     */
    private void initializePlayer(boolean autoPlay) {
        if (player == null) {
            player = new VideoPlayer(buildMediaSource());
            player.addListener((VideoPlayer.PlayerListener) this);
            player.setCuesListener((VideoPlayer.CuesListener) this);
            player.setMarker((VideoPlayer.Marker) this);
            // The seek is issued before prepare, so playback begins at the saved position rather
            // than at 0.
            player.seekTo(position);
            needsPrepare = true;
            mediaController.setMediaPlayer(player.getPlayerControl());
            setupPrevNextButtons();
            mediaController.setEnabled(true);
            playerListener = new VideoEventLogger();
            playerListener.start();
            // The fragment is registered first, so it hears state changes before the logger does.
            player.addListener((VideoPlayer.PlayerListener) playerListener);
            player.setDebugListener((VideoPlayer.VideoDebugListener) playerListener);
            player.setErrorListener((VideoPlayer.ErrorListener) playerListener);
        }
        if (needsPrepare) {
            player.prepare();
            needsPrepare = false;
        }
        // Runs for existing players too, since a rebuild can happen while the surface already
        // exists.
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(autoPlay);
    }

    // The previous/next buttons are only set up when not opened from index 1 (0: timeline, 2: favorites)
    private void setupPrevNextButtons() {
        // Each click runs a one-row query; with no matching row the mapper reads an unpositioned
        // cursor, which surfaces as CursorIndexOutOfBoundsException and becomes a toast instead of
        // a crash.
        if (from != 1) {
            mediaController.setPrevNextListeners(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                switch (from) {
                                    case 0:
                                        playVideo(findPreviousVideo());
                                        break;
                                    case 1:
                                        playVideo(findPreviousFromNone());
                                        break;
                                    case 2:
                                        playVideo(findPreviousFavorite());
                                        break;
                                    default:
                                        Timber.w("opened from unknown index " + Integer.toString(from));
                                        break;
                                }
                            } catch (CursorIndexOutOfBoundsException e) {
                                Toast.makeText(getActivity(), R.string.no_later_video, Toast.LENGTH_SHORT).show();
                            }
                        }

                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                switch (from) {
                                    case 0:
                                        playVideo(findNextVideo());
                                        break;
                                    case 1:
                                        playVideo(findNextFromNone());
                                        break;
                                    case 2:
                                        playVideo(findNextFavorite());
                                        break;
                                    default:
                                        Timber.w("opened from unknown index " + Integer.toString(from));
                                        break;
                                }
                            } catch (CursorIndexOutOfBoundsException e) {
                                Toast.makeText(getActivity(), R.string.no_previous_video, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Joins timeline entries to moments and videos by uuid and keeps only entries of type video.
     * One row is chosen by comparing against the current entry's start timestamp, with e(...) and
     * ordering h(); findNextVideo is identical apart from f(...) and i().
     */
    private Video findPreviousVideo() {
        com.yahoo.squidb.data.b_2 cursor = NarrativeDatabase.getInstance().a(TimelineEntryModel.class,
                p.a(new i[0])
                        .a(TimelineEntryModel.TABLE)
                        .a(MomentModel.TABLE, TimelineEntryModel.UUID.a(MomentModel.MOMENT_UUID))
                        .a(VideoModel.TABLE, TimelineEntryModel.UUID.a(VideoModel.VIDEO_UUID))
                        .a(TimelineEntryModel.START_TIMESTAMP.e(video.getEntry().getStartTimestamp()))
                        .a(TimelineEntryModel.TYPE.a((Object) "video"))
                        .a(new n[]{TimelineEntryModel.START_TIMESTAMP.h()})
                        .a(1));

        // loadVideoFromCursor closes the cursor before this returns or throws.
        return loadVideoFromCursor(cursor).getVideoEntry();
    }

    private Video findPreviousFromNone() {
        return null;
    }

    /**
     * Same join as findPreviousVideo, but restricted to favourite entries and keyed on favourited
     * time instead of start timestamp.
     */
    private Video findPreviousFavorite() {
        com.yahoo.squidb.data.b_2 cursor = NarrativeDatabase.getInstance().a(TimelineEntryModel.class,
                p.a(new i[0])
                        .a(TimelineEntryModel.TABLE)
                        .a(MomentModel.TABLE, TimelineEntryModel.UUID.a(MomentModel.MOMENT_UUID))
                        .a(VideoModel.TABLE, TimelineEntryModel.UUID.a(VideoModel.VIDEO_UUID))
                        .a(TimelineEntryModel.FAVORITE.a(true))
                        .a(TimelineEntryModel.TYPE.a((Object) "video"))
                        .a(TimelineEntryModel.FAVORITED_TIME.e(video.getEntry().getFavoritedTime()))
                        .a(new n[]{TimelineEntryModel.FAVORITED_TIME.h()})
                        .a(1));

        return loadVideoFromCursor(cursor).getVideoEntry();
    }

    /**
     * Mirror of findPreviousVideo, using f(...) for the comparison and i() for the ordering on the
     * start timestamp.
     */
    private Video findNextVideo() {
        com.yahoo.squidb.data.b_2 cursor = NarrativeDatabase.getInstance().a(TimelineEntryModel.class,
                p.a(new i[0])
                        .a(TimelineEntryModel.TABLE)
                        .a(MomentModel.TABLE, TimelineEntryModel.UUID.a(MomentModel.MOMENT_UUID))
                        .a(VideoModel.TABLE, TimelineEntryModel.UUID.a(VideoModel.VIDEO_UUID))
                        .a(TimelineEntryModel.START_TIMESTAMP.f(video.getEntry().getStartTimestamp()))
                        .a(TimelineEntryModel.TYPE.a((Object) "video"))
                        .a(new n[]{TimelineEntryModel.START_TIMESTAMP.i()})
                        .a(1));

        return loadVideoFromCursor(cursor).getVideoEntry();
    }

    private Video findNextFromNone() {
        return null;
    }

    /**
     * Mirror of findPreviousFavorite, using f(...) and i() on the favourited time.
     */
    private Video findNextFavorite() {
        com.yahoo.squidb.data.b_2 cursor = NarrativeDatabase.getInstance().a(TimelineEntryModel.class,
                p.a(new i[0])
                        .a(TimelineEntryModel.TABLE)
                        .a(MomentModel.TABLE, TimelineEntryModel.UUID.a(MomentModel.MOMENT_UUID))
                        .a(VideoModel.TABLE, TimelineEntryModel.UUID.a(VideoModel.VIDEO_UUID))
                        .a(TimelineEntryModel.FAVORITE.a(true))
                        .a(TimelineEntryModel.TYPE.a((Object) "video"))
                        .a(TimelineEntryModel.FAVORITED_TIME.f(video.getEntry().getFavoritedTime()))
                        .a(new n[]{TimelineEntryModel.FAVORITED_TIME.i()})
                        .a(1));

        return loadVideoFromCursor(cursor).getVideoEntry();
    }

    /**
     * The three empty models serve as scratch rows that the mapper fills from the current cursor
     * row. The cursor is closed in finally, so a mapping exception reaches the click handler with
     * the cursor already closed.
     */
    private TimelineEntry loadVideoFromCursor(com.yahoo.squidb.data.b_2 cursor) {
        final TimelineEntryModel timelineEntryModel = new TimelineEntryModel();
        final MomentModel momentModel = new MomentModel();
        final VideoModel videoModel = new VideoModel();
        TimelineEntry entry;

        try {
            cursor.moveToNext();
            cursor.getCount();
            entry = timelineEntryMapper.mapCursor(cursor, timelineEntryModel, momentModel, videoModel);
        } finally {
            cursor.close();
        }

        entry.isFavorite();

        return entry;
    }

    /**
     * URL resolution happens first, so a video without a render URL leaves the current playback
     * untouched. The existing player is then reused: it is stopped, rewound to 0, given a new
     * renderer builder and prepared. needsPrepare is cleared because prepare has just run.
     */
    private void playVideo(Video video) {
        this.video = video;
        try {
            videoUri = Uri.parse(videoUriResolver.selectRenderUrl(this.video));
        } catch (NoRenderUrlException e) {
            Timber.e(e, "Failed to show %s", video);
            Toast.makeText(getActivity(), R.string.video_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }

        player.stop();
        player.seekTo(0);
        player.setRendererBuilder(buildMediaSource());
        player.prepare();
        needsPrepare = false;
        player.setPlayWhenReady(true);
        // Runs only after playback of the new video was started.
        listener.onVideoChanged(video);
    }

    /**
     * Safe to call repeatedly from onPause, onStop and onDestroy because it checks for null. The
     * position is read before stop so that the next player resumes there.
     */
    private void releasePlayer() {
        if (player != null) {
            position = player.getCurrentPosition();
            mediaController.hide();
            player.stop();
            player.reset();
            player = null;

            playerListener.end();
            playerListener = null;
        }
    }

    /**
     * Maps each playback state to the spinner's visibility. On the end state the controller stays
     * up, the player is rewound to 0 and paused, and the finished flag is set; this is exactly the
     * combination that isPlaybackFinished tests before the back key leaves.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        String text = "state = ";
        String playbackStateString;
        switch (playbackState) {
            case g_2.STATE_BUFFERING:
                playbackStateString = "buffering";
                progressBar.setVisibility(View.VISIBLE);
                break;
            case g_2.STATE_ENDED:
                playbackStateString = "ended";
                progressBar.setVisibility(View.GONE);

                // We want to show the controller once the video has ended playback
                showControls(MEDIA_CONTROLLER_SHOW_TIME);

                player.seekTo(0);

                player.setPlayWhenReady(false);

                // The analytics event carries the video's duration in milliseconds as a string.
                AnalyticsTracker.trackOpenedMoment(String.valueOf(video.getEntry().getDuration().getMillis()));

                hasFinishedPlaying = true;
                break;
            case g_2.STATE_IDLE:
                playbackStateString = "idle";
                break;
            case g_2.STATE_PREPARING:
                playbackStateString = "preparing";
                progressBar.setVisibility(View.VISIBLE);
                break;
            case g_2.STATE_READY:
                playbackStateString = "ready";
                progressBar.setVisibility(View.GONE);
                break;
            default:
                playbackStateString = "unknown";
                break;
        }
        Timber.e(text + ", playbackState = " + playbackStateString);
    }

    /**
     * A message is chosen only when e is an f_2 whose cause is an m.a_2. If its field c is null,
     * the nested cause and flag b pick one of three strings; otherwise the instantiation message
     * is used. For every error, needsPrepare is set so the next initializePlayer prepares the
     * existing player again.
     */
    @Override
    public void onError(Exception e) {
        String errorString = null;
        if (e instanceof f_2 && e.getCause() instanceof m.a_2) {
            m.a_2 decoderInitializationException = (m.a_2) e.getCause();
            if (decoderInitializationException.c == null) {
                if (decoderInitializationException.getCause() instanceof com.google.android.exoplayer.n.b_2) {
                    errorString = getString(R.string.error_querying_decoders);
                } else if (decoderInitializationException.b) {
                    errorString = getString(R.string.error_no_secure_decoder);
                } else {
                    errorString = getString(R.string.error_no_decoder);
                }
            } else {
                errorString = getString(R.string.error_instantiating_decoder);
            }
        }
        if (errorString != null) {
            Toast.makeText(getContext(), errorString, Toast.LENGTH_LONG).show();
        }
        needsPrepare = true;
    }

    /**
     * The first size report also removes the shutter. Example: width 1920, height 1080 and pixel
     * ratio 1.0 give 1920 / 1080 ≈ 1.78; a height of 0 falls back to a ratio of 1.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        shutter.setVisibility(View.GONE);
        aspectRatioFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    /**
     * releasePlayer stores the current position, so the rebuilt player seeks back to it. With no
     * player nothing is built.
     */
    @Override
    public void a(com.google.android.exoplayer.a.a_2 audioCapabilities) {
        // Recreate the player, keeping its backgrounded and play-when-ready state
        if (player != null) {
            boolean backgrounded = player.isVideoDisabled();
            boolean playWhenReady = player.isPlayWhenReady();
            releasePlayer();
            initializePlayer(playWhenReady);
            player.setVideoDisabled(backgrounded);
        }
    }

    /**
     * Cues are not shown.
     */
    @Override
    public void onCues(List cues) {

    }

    /**
     * ACTION_AUDIO_BECOMING_NOISY is broadcast when audio output is about to move to the device
     * speaker, for example when headphones are unplugged; playback is then paused. register and
     * unregister use getContext, so they run only while the fragment is attached.
     */
    private class AudioNoisyReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            getContext().registerReceiver(this, intentFilter);
        }
        public void unregister() {
            getContext().unregisterReceiver(this);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            pausePlayback();
        }
    }
}
