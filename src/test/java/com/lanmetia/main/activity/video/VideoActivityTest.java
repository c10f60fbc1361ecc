/*
 * Runs one long scenario on VideoActivity: load and play, favorite, edit the caption, then delete.
 * Each action is confirmed by refetching the story through serverVideo. The local await advances
 * the main looper in 10 ms steps because the player's preparation runs on that clock. The steps
 * share one activity and must run in this order, since the delete ends it.
 */
package com.lanmetia.main.activity.video;

import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.dialog.CaptionDialogFragment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.player.ExoPlayerFragment;
import com.lanmetia.main.player2.VideoPlayer;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Ann opens her video, it loads and plays; she favorites it, edits its caption and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void logIn() throws Exception {
        SignIn.asAnn();
        PreferenceStore.setUuid("u-ann");
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void loadsPlaysFavoritesCaptionsAndDeletes() throws Exception {
        Video video = serverVideo().get().getVideoEntry();
        // Registers 2000 ms of media with a 100 ms preparation delay for the render URL, before
        // the activity exists, so the shadow player has something to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getRender720pUrl()), new ShadowMediaPlayer.MediaInfo(2000, 100));
        final VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.createIntent(NarrativeApplication.getInstance(), video, 0)).setup().get();
        // Ready means the ExoPlayer fragment is attached and the progress spinner is gone.
        await(new Callable<Boolean>() {
            public Boolean call() {
                View progress = activity.findViewById(R.id.centered_progress);
                return activity.getSupportFragmentManager().findFragmentByTag("exo_player") != null
                        && progress != null && progress.getVisibility() == View.GONE;
            }
        });
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("toolbar"));

        activity.findViewById(R.id.add_favorite).performClick();
        // The favorite is confirmed only through the server, by refetching the story until it
        // reports favorite.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverVideo().get().isFavorite();
            }
        });

        ExoPlayerFragment player = (ExoPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("exo_player");
        // Playing before the caption dialog opens is the baseline for the pause check below.
        assertTrue(playing(player));
        activity.findViewById(R.id.edit_caption).performClick();
        // Lets the dialog fragment attach before its effect on the player is read.
        idle();
        // the caption dialog pauses the video
        assertFalse(playing(player));
        // The caption dialog is registered under its class name as the fragment tag.
        DialogFragment captionDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CaptionDialogFragment.class.getName());
        ((TextInputLayout) captionDialog.getView().findViewById(R.id.caption_inputlayout)).getEditText().setText("Downhill");
        captionDialog.getView().findViewById(R.id.save_button).performClick();
        // Waits for the server to hold the new caption, then checks that the screen shows it too.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Downhill".equals(serverVideo().get().getCaption());
            }
        });
        TextView caption = (TextView) activity.findViewById(R.id.video_caption);
        assertEquals("Downhill", caption.getText().toString());
        // the caption lies above the toolbar, not under it
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Window coordinates, where index 1 is y. The caption's bottom edge must not pass the
        // toolbar's top, and a zero height, which would pass trivially, is excluded.
        int[] captionAt = new int[2];
        int[] toolbarAt = new int[2];
        caption.getLocationInWindow(captionAt);
        activity.findViewById(R.id.video_toolbar_fragment).getLocationInWindow(toolbarAt);
        assertTrue(caption.getHeight() > 0 && captionAt[1] + caption.getHeight() <= toolbarAt[1]);

        activity.findViewById(R.id.delete).performClick();
        // Lets the delete confirmation dialog show before its positive button is pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // After the delete the activity leaves with result code 2.
        assertEquals(2, shadowOf(activity).getResultCode());
        // A deleted story fails to load: the future wraps the request error in an
        // ExecutionException, the expected outcome. A successful get fails the test.
        try {
            serverVideo().get();
            throw new AssertionError("the video is still on the server");
        } catch (ExecutionException expected) {
        }
    }

    /**
     * Reads the fragment's private player field by reflection, so renaming that field breaks this
     * helper. Play-when-ready is taken as playing.
     */
    private static boolean playing(ExoPlayerFragment fragment) {
        return ((VideoPlayer) ReflectionHelpers.getField(fragment, "player")).isPlayWhenReady();
    }

    /**
     * Sends a fresh story request for v-bike and waits only until the future is done. The future
     * is returned unread, so each caller decides how to treat a failed get.
     */
    private static RequestFuture<TimelineEntry> serverVideo() throws Exception {
        final RequestFuture<TimelineEntry> future = RequestFuture.newFuture();
        new RequestFactory().getStory(Video.createVideoEntry("v-bike"), future, future);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return future.isDone();
            }
        });
        return future;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of 10 ms of looper time and 10 ms of real sleep, about 10 s each way,
        // before timing out.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            // The player's preparation runs on the looper's clock.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
