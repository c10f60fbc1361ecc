/*
 * Hosts ExoPlayerFragment in a bare activity and plays a video whose render URL is registered with
 * ShadowMediaPlayer. It advances the main looper in two steps. The first step is past preparation,
 * when the centred progress view must be gone and the saved state must not yet report a finished
 * playback. The second step is past the media's duration, when has_finished_playing must be true.
 */
package com.lanmetia.main.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanmetia.main.R;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** The video screen's player plays the video's render until it has finished. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerFragmentTest {

    /**
     * Implements VideoChangeListener with an empty method so the fragment has a listener to report
     * to. The theme is set before super.onCreate because AppCompat views need an AppCompat theme.
     */
    public static class HostActivity extends FragmentActivity implements ExoPlayerFragment.VideoChangeListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onVideoChanged(Video video) {
        }
    }

    @Test
    public void playsRenderToTheEnd() {
        String url = "http://localhost/render720.mp4";
        // MediaInfo(2000, 100) gives the media a 2000 ms duration and a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 100));
        TimelineEntry entry = Video.createVideoEntry("video-1");
        Video video = entry.getVideoEntry();
        // Links the video back to its timeline entry before handing it to the fragment.
        video.setEntry(entry);
        video.setRender720pUrl(url);

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ExoPlayerFragment fragment = ExoPlayerFragment.newInstance(video, 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View progress = host.findViewById(R.id.centered_progress);

        // 500 ms is past the 100 ms preparation but short of the 2000 ms end, so the video is
        // playing and not finished.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, progress.getVisibility());
        Bundle state = new Bundle();
        fragment.onSaveInstanceState(state);
        assertFalse(state.getBoolean("has_finished_playing"));

        // The further 3000 ms carries playback past the 2000 ms end.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        fragment.onSaveInstanceState(state);
        assertTrue(state.getBoolean("has_finished_playing"));
    }
}
