/*
 * Opens one server moment in MomentActivity and drives four options-bar actions in a row, checking
 * after each that the change reached BackendServer. Every step waits on a condition that re-reads
 * the server through RequestFactory, so the steps run strictly in order and each starts from the
 * state the previous one left: favorite the first photo, set the caption, delete a photo, split
 * the moment. The helpers fetch "m-cafe" fresh on every call, never from the activity's own copy.
 */
package com.lanmetia.main.activity.moment;

import static com.lanmetia.main.SignIn.await;
import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.moment.fragment.MomentOptionsBar;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.PhotoList;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Ann opens her moment from the server, favorites a photo, changes the caption, deletes a photo and splits the moment. */
@RunWith(RobolectricTestRunner.class)
public class MomentActivityTest {

    /**
     * Runs before each test: Ann's session plus her user uuid in PreferenceStore, which the
     * activity's requests use.
     */
    @Before
    public void logIn() throws Exception {
        SignIn.asAnn();
        PreferenceStore.setUuid("u-ann");
    }

    /**
     * Stops BackendServer so the next test starts from its own server state.
     */
    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void favoriteCaptionDeleteAndSplitReachTheServer() throws Exception {
        // The intent carries the moment as the server returns it; setup() takes the activity
        // through create, start and resume.
        final MomentActivity activity = Robolectric.buildActivity(MomentActivity.class,
                MomentActivity.createIntent(NarrativeApplication.getInstance(), serverMoment())).setup().get();
        // The options bar becomes visible only once the activity has loaded; a click before that
        // would reach no listener.
        await(new Callable<Boolean>() {
            public Boolean call() {
                View bar = activity.findViewById(R.id.moment_options_bar_view);
                return bar != null && bar.getVisibility() == View.VISIBLE;
            }
        });
        final MomentOptionsBar bar = (MomentOptionsBar) activity.findViewById(R.id.moment_options_bar_view);

        // Favorite acts on the photo in view, which is the first one since nothing has scrolled
        // yet.
        bar.findViewById(R.id.moment_option_favorite).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverPhotos().get(0).isFavorite();
            }
        });

        // Opening the overflow and then calling onMenuItemClick directly takes the place of a tap
        // on the popup item, which the test has no view for.
        bar.findViewById(R.id.moment_option_more).performClick();
        bar.onMenuItemClick(new RoboMenuItem(R.id.moment_option_change_caption));
        // Lets the main looper run so the caption dialog fragment is attached before it is looked
        // up by its tag.
        idle();
        DialogFragment captionDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("caption_dialog");
        ((TextInputLayout) captionDialog.getView().findViewById(R.id.caption_inputlayout)).getEditText().setText("Coffee");
        // Saving sends the caption; the wait below reads it back from the moment's timeline entry
        // on the server.
        captionDialog.getView().findViewById(R.id.save_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Coffee".equals(serverMoment().getTimelineEntry().getCaption());
            }
        });

        bar.findViewById(R.id.moment_option_more).performClick();
        bar.onMenuItemClick(new RoboMenuItem(R.id.moment_option_delete_photo));
        // The delete confirmation is an AlertDialog; only its positive button sends the request.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The server's photo count falling to two shows that one photo left the moment.
                return serverPhotos().size() == 2;
            }
        });

        bar.findViewById(R.id.moment_option_more).performClick();
        bar.onMenuItemClick(new RoboMenuItem(R.id.moment_option_split_moment));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // After the split, m-cafe keeps a single photo on the server.
                return serverPhotos().size() == 1;
            }
        });
        // Split leaves the activity open, unlike deleting the whole moment, yet the result code
        // already tells the caller the moment changed.
        assertFalse(activity.isFinishing());
        assertEquals(MomentActivity.EXIT_REQUESTED_RESULT_MODIFIED, shadowOf(activity).getResultCode());
    }

    /**
     * Reads the moment with its cover photos straight from the server; the future is both the
     * success and the error listener, so await returns the moment or throws on a failed request.
     */
    private static Moment serverMoment() throws Exception {
        RequestFuture<Moment> future = RequestFuture.newFuture();
        new RequestFactory().getMomentCoverPhotos("m-cafe", future, future);
        return await(future);
    }

    /**
     * Lists every photo of m-cafe in server order; index 0 is the photo the favorite step acted
     * on.
     */
    private static List<Photo> serverPhotos() throws Exception {
        RequestFuture<PhotoList> future = RequestFuture.newFuture();
        new RequestFactory().getMomentPhotos("m-cafe", future, future);
        return await(future).getPhotos();
    }
}
