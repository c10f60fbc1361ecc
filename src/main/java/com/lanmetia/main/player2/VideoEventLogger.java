/*
 * Writes player, debug and error events to the Android log under one tag, with most lines stamped
 * with seconds since start(). start() records an elapsedRealtime baseline that elapsedTime()
 * subtracts, and formatSeconds turns milliseconds into a two-decimal seconds string. Error
 * callbacks and onError log at error level, the error callbacks through logInternalError. State,
 * size, bandwidth, dropped-frame and decoder events log at debug level.
 */
package com.lanmetia.main.player2;

import android.media.MediaCodec;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.m;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Logs player events.
 */
public class VideoEventLogger implements VideoPlayer.VideoDebugListener, VideoPlayer.ErrorListener, VideoPlayer.PlayerListener {
    private static final String TAG = "VideoEventLogger";
    private static final NumberFormat TIME_FORMAT;
    static {
        // Locale.US fixes the decimal separator as a dot whatever the device locale is.
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        // Minimum and maximum are both 2, so 1.5 prints as "1.50" and 1.234 as "1.23".
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
    }
    /**
     * Stays 0 until start() runs, so stamps logged earlier count from device boot, the origin of
     * elapsedRealtime.
     */
    private long startTimeMs;
    private long[] periodTimesMs = new long[4];
    public void start() {
        startTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }
    public void end() {
        Log.d(TAG, "end [" + elapsedTime() + "]");
    }
    // PlayerListener
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // The numeric playback state is shown as its stateCode letter.
        Log.d(TAG, "state [" + elapsedTime() + ", " + playWhenReady + ", " + stateCode(playbackState) + "]");
    }
    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + elapsedTime() + "]", e);
    }
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees + ", " + pixelWidthHeightRatio +
                "]");
    }
    // VideoDebugListener
    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        // elapsedMs is shown as seconds, for example 2500 as "2.50"; bytes and the bitrate
        // estimate are logged raw.
        Log.d(TAG, "bandwidth [" + elapsedTime() + ", " + bytes + ", " + formatSeconds((long)elapsedMs) + ", " + bitrateEstimate + "]");
    }
    @Override
    public void onDroppedFrames(int count, long elapsed) {
        Log.d(TAG, "droppedFrames [" + elapsedTime() + ", " + count + "]");
    }
    // ErrorListener
    @Override
    public void onLoadError(int sourceId, IOException e) {
        logInternalError("loadError", e);
    }
    @Override
    public void onDecoderInitializationError(m.a_2 e) {
        logInternalError("decoderInitializationError", e);
    }
    @Override
    public void onAudioTrackInitializationError(com.google.android.exoplayer.a.c_2.d_2 e) {
        logInternalError("audioTrackInitializationError", e);
    }
    @Override
    public void onAudioTrackWriteError(com.google.android.exoplayer.a.c_2.f e) {
        logInternalError("audioTrackWriteError", e);
    }
    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // An underrun carries no exception, so null is passed and only the message with its three
        // numbers is logged.
        logInternalError("audioTrackUnderrun [" + bufferSize + ", " + bufferSizeMs + ", " + elapsedSinceLastFeedMs + "]", null);
    }
    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        logInternalError("cryptoError", e);
    }
    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        Log.d(TAG, "decoderInitialized [" + elapsedTime() + ", "+ decoderName + "]");
    }
    private void logInternalError(String message, Exception e) {
        Log.e(TAG, "internalError [" + elapsedTime() + ", " + message + "]", e);
    }
    // Formatting helpers.
    private String stateCode(int state) {
        // Codes 1 to 5 map to single letters; any other value, such as 0 or 6, prints "?".
        switch (state) {
            case 1:
                return "I";
            case 2:
                return "P";
            case 3:
                return "B";
            case 4:
                return "R";
            case 5:
                return "E";
            default:
                return "?";
        }
    }
    private String elapsedTime() {
        // elapsedRealtime is monotonic, so stamps are not shifted by wall-clock changes.
        return formatSeconds(SystemClock.elapsedRealtime() - startTimeMs);
    }
    private String formatSeconds(long timeMs) {
        // Float division keeps the fraction: 1234 ms becomes 1.234F and prints "1.23", whereas
        // integer division would give 1.
        return TIME_FORMAT.format(timeMs / 1000F);
    }
}
