/*
 * Builds the app's VideoPlayer on an ExtractorRendererBuilder for a URL that ShadowMediaPlayer is
 * told to fail on. It prepares and starts the player and idles the main looper. It then checks
 * that the listener got exactly one error caused by the IOException and that the playback state is
 * 1.
 */
package com.lanmetia.main.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The app's player (VideoPlayer with its ExtractorRendererBuilder) reports a video the MediaPlayer cannot open. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Filled by the listener's onError. JUnit creates a new instance per test, so the list starts
     * empty.
     */
    private final List<Exception> errors = new ArrayList<Exception>();

    private VideoPlayer newPlayer(String url) {
        Context context = RuntimeEnvironment.getApplication();
        // "test" is passed to ExtractorRendererBuilder as given.
        VideoPlayer player = new VideoPlayer(new ExtractorRendererBuilder(context, "test", Uri.parse(url)));
        player.addListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float ratio) {
            }
        });
        return player;
    }

    @Test
    public void reportsUnplayableVideoAsError() {
        String url = "http://localhost/missing.mp4";
        // Any data source set to this URL now throws this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("not found"));
        VideoPlayer player = newPlayer(url);
        player.prepare();
        player.setPlayWhenReady(true);
        // Idling lets the asynchronous preparation run and deliver its failure to the listener.
        ShadowLooper.idleMainLooper();

        assertEquals(1, errors.size());
        // The listener gets a wrapping exception, and the injected IOException is its cause.
        assertTrue(errors.get(0).getCause() instanceof IOException);
        assertEquals(1, player.getPlaybackState());
    }
}
