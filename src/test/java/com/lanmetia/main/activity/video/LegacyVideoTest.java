/*
 * Checks that with the legacy video preference on, VideoActivity uses VideoViewFragment rather
 * than the ExoPlayer fragment and plays the 720p render. The video is fetched from the backend
 * first; the screen is then built and waited on until its player fragment appears. The test reads
 * the shadow VideoView's URI and fires its prepared callback by hand, which must hide the progress
 * spinner.
 */
package com.lanmetia.main.activity.video;

import static com.lanmetia.main.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.player.VideoViewFragment;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** With Settings' legacy video on, the video screen plays the video's render in Android's VideoView. */
@RunWith(RobolectricTestRunner.class)
public class LegacyVideoTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void legacySettingPlaysTheRenderInVideoView() throws Exception {
        SignIn.asAnn();
        // Set before the activity is built, because the choice of player fragment is what is
        // checked.
        PreferenceStore.setLegacyVideoChecked(true);
        RequestFuture<TimelineEntry> served = RequestFuture.newFuture();
        // A video entry built from the id alone serves as the request key; the entry the server
        // returns replaces it.
        new RequestFactory().getStory(Video.createVideoEntry("v-bike"), served, served);
        // SignIn.await blocks on the future and hands back the fetched entry.
        Video video = await(served).getVideoEntry();
        final VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.createIntent(NarrativeApplication.getInstance(), video, 0)).setup().get();
        // The player fragment is added after setup, so the test waits for the tag video_player to
        // appear.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("video_player") != null;
            }
        });

        View view = activity.getSupportFragmentManager().findFragmentByTag("video_player").getView();
        assertEquals(VideoViewFragment.class, activity.getSupportFragmentManager().findFragmentByTag("video_player").getClass());
        // Both tags are checked: the legacy fragment is present and no exo_player fragment exists.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("exo_player"));
        ShadowVideoView player = shadowOf((VideoView) view.findViewById(R.id.video_view));
        assertEquals(video.getRender720pUrl(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // The prepared callback is invoked by hand, with a null player, to reach the screen's
        // ready handling.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, view.findViewById(R.id.centered_progress).getVisibility());
    }
}
