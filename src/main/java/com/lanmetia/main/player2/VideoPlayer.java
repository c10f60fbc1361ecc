/*
 * Wraps a player created with RENDERER_COUNT renderer slots, drives its preparation through a
 * RendererBuilder and relays its callbacks to app listeners. prepare() marks the wrapper
 * PREPARING, reports that, then asks the builder to call back into onRenderers. That method fills
 * empty slots, records the video renderer as primaryRenderer, pushes any stored surface and hands
 * the renderers to the player. getPlaybackState combines the wrapper's own playerState, which
 * covers building, with the player's state. maybeReportPlayerState notifies PlayerListeners only
 * when that state or player.b() differs from the last values sent. The other a(...) and b(...)
 * callbacks forward to the single optional error, debug or cues listener.
 */
package com.lanmetia.main.player2;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.d.h;
import com.google.android.exoplayer.f_2;
import com.google.android.exoplayer.g.p;
import com.google.android.exoplayer.g_2;
import com.google.android.exoplayer.k;
import com.google.android.exoplayer.m;
import com.google.android.exoplayer.o;
import com.google.android.exoplayer.v;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ExtractorRendererBuilder passes this instance as the listener argument to its sample source and
 * renderers, so their events all land in the callbacks below.
 */
public class VideoPlayer implements h.a_2, com.google.android.exoplayer.e.f, com.google.android.exoplayer.f.d_2.a_2, g_2.c_2, k.a_2, o.a_2 {
    private final com.google.android.exoplayer.g_2 player;
    private final p playerControl;
    private final Handler mainHandler;
    /**
     * A raw list of PlayerListener that the loops cast when iterating; iteration runs over a
     * snapshot, so adding a listener during dispatch does not disturb the loop.
     */
    private final CopyOnWriteArrayList listeners;
    /**
     * lastState and ready hold the last values sent to listeners, and maybeReportPlayerState
     * compares against them.
     */
    private int lastState;
    /**
     * The wrapper's own lifecycle (PLAYER_STATE_IDLE, PREPARING or ENABLED), kept apart from the
     * player's state read through player.a().
     */
    private int playerState;
    private RendererBuilder rendererBuilder;
    private v primaryRenderer;
    private Surface surface;
    private boolean ready;
    /**
     * The video track index saved by setVideoDisabled(true) and restored by
     * setVideoDisabled(false).
     */
    private int selectedTrack;
    private com.google.android.exoplayer.f.d_2 rendererBuilderCallbacks;
    private com.google.android.exoplayer.b_2 audioRenderer;
    private com.google.android.exoplayer.b.a_2 sampleSource;
    /**
     * Holds the video-disabled flag that setVideoDisabled sets and isVideoDisabled returns; the
     * play-when-ready value itself is read from player.b().
     */
    private boolean playWhenReady;
    // Listeners.
    private CuesListener cuesListener;
    private Marker marker;
    private ErrorListener errorListener;
    private VideoDebugListener debugListener;
    public VideoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = com.google.android.exoplayer.g_2.b_2.a(RENDERER_COUNT, MIN_BUFFER_MS, MIN_REBUFFER_MS);
        player.a(this);
        playerControl = new p(player);
        // A no-argument Handler binds to the constructing thread's looper, so construct the player
        // on the thread that should receive callbacks posted through getMainHandler().
        mainHandler = new Handler();
        listeners = new CopyOnWriteArrayList();
        lastState = PLAYER_STATE_IDLE;
        playerState = PLAYER_STATE_IDLE;
        // Disable text initially.
        player.a(TYPE_TEXT, -1);
    }
    public p getPlayerControl() {
        return playerControl;
    }
    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }
    public void stop() {
        player.c();
    }
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }
    public void setDebugListener(VideoDebugListener listener) {
        debugListener = listener;
    }
    public void setCuesListener(CuesListener listener) {
        cuesListener = listener;
    }
    public void setMarker(Marker mark){
        marker=mark;
    }
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        // Until renderers exist, pushSurface returns early; onRenderers pushes the stored surface
        // later.
        pushSurface(false);
    }
    public void clearSurface() {
        surface = null;
        // Passing true makes pushSurface use player.b instead of player.a.
        pushSurface(true);
    }
    public int getSelectedTrack(int type) {
        return player.a(type);
    }
    public void setSelectedTrack(int type, int index) {
        player.a(type, index);
        // Turning the text track off sends an empty cue list at once, and a(List) then drops cues
        // while text stays at TRACK_DISABLED.
        if (type == TYPE_TEXT && index < 0 && cuesListener != null) {
            cuesListener.onCues(Collections.emptyList());
        }
    }
    public boolean isVideoDisabled(){
        return playWhenReady;
    }
    public void setVideoDisabled(boolean videoDisabled) {
        // A repeated call with the same value does nothing, so a second disable cannot overwrite
        // the saved index with -1.
        if (playWhenReady != videoDisabled) {
            playWhenReady = videoDisabled;
            if (videoDisabled) {
                // For example, with video track 0 selected, disabling saves 0 here and sets -1,
                // and enabling selects 0 again; clearSurface nulls the stored surface, so a
                // surface must be passed again through setVideoSurface after re-enabling.
                selectedTrack = getSelectedTrack(TYPE_VIDEO);
                setSelectedTrack(TYPE_VIDEO, TRACK_DISABLED);
                clearSurface();
            } else {
                setSelectedTrack(TYPE_VIDEO, selectedTrack);
            }
        }
    }
    public void prepare() {
        // If renderers were already handed to the player, player.c() (the same call stop() makes)
        // runs before building again.
        if (playerState == PLAYER_STATE_ENABLED) {
            player.c();
        }
        rendererBuilder.cancel();
        // With primaryRenderer cleared, pushSurface sends nothing until onRenderers sets the new
        // one.
        sampleSource = null;
        primaryRenderer = null;
        // Report PREPARING before building, since the builder may call
        // onRenderers before buildRenderers returns.
        playerState = PLAYER_STATE_PREPARING;
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }
    /* package private*/
    void onRenderers(v[] renderers,com.google.android.exoplayer.f.d_2 rendererBuilderCallbacks) {
        // The array must hold at least RENDERER_COUNT (4) entries; ExtractorRendererBuilder fills
        // only 0 to 2, so slot 3 is replaced here.
        for (int i=0;i<RENDERER_COUNT; i++) {
            if (renderers[i] == null) {
                // Convert a null renderer to a dummy renderer.
                renderers[i] = new com.google.android.exoplayer.e_2();
            }
        }
        primaryRenderer = renderers[TYPE_VIDEO];
        // audioRenderer is taken from member a of whichever renderer is an m, checking the video
        // slot before the audio slot, and is null when neither is.
        if (primaryRenderer instanceof m) {
            audioRenderer = ((m) primaryRenderer).a;
        } else if (renderers[TYPE_AUDIO] instanceof m) {
            audioRenderer = ((m) renderers[TYPE_AUDIO]).a;
        } else {
            audioRenderer = null;
        }
        this.rendererBuilderCallbacks = rendererBuilderCallbacks;
        // This runs before player.a(renderers), so a surface set earlier reaches the new video
        // renderer.
        pushSurface(false);
        player.a(renderers);
        // No report is sent here; getPlaybackState keeps answering STATE_PREPARING until the
        // player's own state leaves STATE_IDLE.
        playerState = PLAYER_STATE_ENABLED;
    }
    public void setPlayWhenReady(boolean playWhenReady) {
        this.player.a(playWhenReady);
    }
    public void seekTo(long positionMs) {
        this.player.a(positionMs);
    }
    public void setRendererBuilder(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }
    public void reset() {
        // maybeReportPlayerState is not called here, so listeners learn of the IDLE state only on
        // the next state callback or prepare().
        rendererBuilder.cancel();
        playerState = PLAYER_STATE_IDLE;
        surface = null;
        player.d();
    }
    public int getPlaybackState() {
        // While renderers are being built, report preparing whatever the player says.
        if (playerState == PLAYER_STATE_PREPARING) {
            return STATE_PREPARING;
        }
        // This local shadows the field; this.playerState still refers to the wrapper state.
        int playerState = player.a();
        if (this.playerState == PLAYER_STATE_ENABLED && playerState == STATE_IDLE) {
            // This is an edge case where the renderers are ready, but the player hasn't been told yet.
            return STATE_PREPARING;
        }
        // The player's own state passes through otherwise; STATE_IDLE and STATE_PREPARING must
        // keep its values.
        return playerState;
    }
    public long getCurrentPosition() {
        return player.f();
    }
    public boolean isPlayWhenReady(){
        return player.b();
    }
    /* package private */
    Handler getMainHandler() {
        return mainHandler;
    }
    @Override
    public void a(boolean playWhenReady, int state) {
        // The arguments are ignored and the state is recomputed through getPlaybackState, so a
        // wrapper-level PREPARING overrides whatever the player reports.
        maybeReportPlayerState();
    }
    @Override
    public void a(f_2 e) {
        // The wrapper drops to IDLE, so the next prepare() skips player.c(); listeners get onError
        // but no state report from here.
        playerState = PLAYER_STATE_IDLE;
        for (PlayerListener listener : (CopyOnWriteArrayList<PlayerListener>) listeners) {
            listener.onError(e);
        }
    }
    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (PlayerListener listener : (CopyOnWriteArrayList<PlayerListener>) listeners) {
            listener.onVideoSizeChanged(width, height,
                    unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }
    @Override
    public void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Each forwarding callback drops the event when its listener is null, and each setter
        // replaces the single listener rather than adding one.
        if (errorListener != null) {
            errorListener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }
    @Override
    public void b(int elapsedMs, long bytes, long bitrateEstimate) {
        // The three arguments are passed to onBandwidthSample in the order received.
        if (debugListener != null) {
            debugListener.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
        }
    }
    @Override
    public void a(m.a_2 e) {
        if (errorListener != null) {
            errorListener.onDecoderInitializationError(e);
        }
    }
    @Override
    public void a(com.google.android.exoplayer.a.c_2.d_2 e) {
        if (errorListener != null) {
            errorListener.onAudioTrackInitializationError(e);
        }
    }
    @Override
    public void a(com.google.android.exoplayer.a.c_2.f e) {
        if (errorListener != null) {
            errorListener.onAudioTrackWriteError(e);
        }
    }
    @Override
    public void a(int count, long elapsed){
        if (debugListener != null) {
            debugListener.onDroppedFrames(count, elapsed);
        }
    }

    @Override
    public void a(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        if(this.debugListener != null){
            this.debugListener.onDecoderInitialized(decoderName,elapsedRealtimeMs,initializationDurationMs);
        }
    }
    @Override
    public void a(MediaCodec.CryptoException e) {
        if (errorListener != null) {
            errorListener.onCryptoError(e);
        }
    }
    @Override
    public void a(int type, IOException e) {
        if (errorListener != null) {
            // The int argument is passed on as sourceId.
            errorListener.onLoadError(type,e);
        }
    }
    @Override
    public void a(List cues) {
        // The text track starts at TRACK_DISABLED from the constructor, so cues are dropped until
        // a text track is selected.
        if (cuesListener != null && getSelectedTrack(TYPE_TEXT) != TRACK_DISABLED) {
            cuesListener.onCues(cues);
        }
    }
    @Override
    public void a() {
    }
    @Override
    public void a(Surface surface) {
    }
    // Misc private methods.
    private void maybeReportPlayerState() {
        // player.b() is also what isPlayWhenReady returns, so onStateChanged's first argument is
        // that flag.
        boolean ready_ = player.b();
        int state = getPlaybackState();
        // For example, prepare() with lastState 1 and a new state of 2 sends
        // onStateChanged(ready_, 2) once; a following callback with the same values sends nothing.
        if (ready != ready_||lastState != state) {
            for (PlayerListener listener : (CopyOnWriteArrayList<PlayerListener>) listeners) {
                listener.onStateChanged(ready_, state);
            }
            ready = ready_;
            lastState = state;
        }
    }
    private void pushSurface(boolean blockForSurfacePush) {
        if(primaryRenderer==null){
            return;
        }
        if(blockForSurfacePush){
            player.b(primaryRenderer,MSG_SET_SURFACE,surface);
        }else{
            player.a(primaryRenderer,MSG_SET_SURFACE,surface);
        }
    }
    // Static fields and types.
    private static final int PLAYER_STATE_IDLE =1;
    private static final int PLAYER_STATE_PREPARING=2;
    private static final int PLAYER_STATE_ENABLED =3;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int TRACK_DISABLED = -1;
    /**
     * The message id sent with the surface to primaryRenderer in pushSurface.
     */
    private static final int MSG_SET_SURFACE = 1;
    // Renderer indexing.
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;
    /**
     * This is one more than the three TYPE_ indexes; the extra slot has no type constant and is
     * filled by onRenderers when it is null.
     */
    public static final int RENDERER_COUNT = 4;
    /**
     * MIN_BUFFER_MS and MIN_REBUFFER_MS pass straight into the player factory in the constructor.
     */
    private static final int MIN_BUFFER_MS =1000;
    private static final int MIN_REBUFFER_MS = 5000;
    /**
     * Builds renderers for the player.
     */
    public interface RendererBuilder{
        /**
         * Implementations deliver their result through player.onRenderers with at least
         * RENDERER_COUNT entries; until that call, getPlaybackState reports STATE_PREPARING.
         */
        public void buildRenderers(VideoPlayer player);
        /**
         * prepare() and reset() call this before changing the wrapper state.
         */
        public void cancel();
    }
    /**
     * A listener for core events.
     */
    public interface PlayerListener {
        public void onStateChanged(boolean playWhenReady, int playbackState);
        public void onError(Exception e);
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }
    /**
     * A listener for internal errors.
     */
    public interface ErrorListener {
        public void onLoadError(int sourceId, IOException e);
        public void onDecoderInitializationError(m.a_2 e);
        public void onCryptoError(MediaCodec.CryptoException e);
        public void onAudioTrackInitializationError(com.google.android.exoplayer.a.c_2.d_2 e);
        public void onAudioTrackWriteError(com.google.android.exoplayer.a.c_2.f e);
        public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }
    /**
     * A listener for debugging information.
     */
    public interface VideoDebugListener {
        public void onDroppedFrames(int count, long elapsed);
        public void onBandwidthSample(int bitrateEstimate, long bytes, long samplingDurationMs);
        public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }
    /**
     * A listener for receiving notifications of timed text.
     */
    public interface CuesListener {
        public void onCues(List cues);
    }
    public interface Marker{

    }
}
