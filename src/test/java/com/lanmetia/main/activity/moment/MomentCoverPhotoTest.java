/*
 * Checks the cover-photo and delete-photo options of MomentActivity for the lake moment against
 * the backend server. The screen opens from the moment as the server returns it, and
 * onScrollPositionChanged selects the photo that the options bar then acts on. Results are checked
 * both on the server, through fresh reads, and in the timeline entry the screen sets as its
 * activity result. The assertions take the moment's first three photos, in order, to be its three
 * covers at the start.
 */
package com.lanmetia.main.activity.moment;

import static com.lanmetia.main.SignIn.await;
import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.moment.fragment.MomentOptionsBar;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.PhotoList;
import com.lanmetia.main.model.CoverPhoto;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Ann sets the cover photo of her lake moment; a photo that already is a cover is refused.
 * Deleting a cover's photo replaces that cover.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentCoverPhotoTest {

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
    public void setCoverPhotoReplacesTheFirstCoverOnTheServerUnlessAlreadyACover() throws Exception {
        final MomentActivity activity = Robolectric.buildActivity(MomentActivity.class,
                MomentActivity.createIntent(NarrativeApplication.getInstance(), serverMoment())).setup().get();
        // No option is used until the options bar has become visible.
        await(new Callable<Boolean>() {
            public Boolean call() {
                View bar = activity.findViewById(R.id.moment_options_bar_view);
                return bar != null && bar.getVisibility() == View.VISIBLE;
            }
        });
        // Photo ids are read once here so the checks below can name photos by index.
        final List<Photo> photos = serverPhotos();
        View coverButton = activity.findViewById(R.id.moment_option_cover_photo);

        // the second photo already is the second cover
        activity.onScrollPositionChanged(1, true);
        coverButton.performClick();
        // Runs a fixed 100 rounds, about a second of real time and two seconds of looper time,
        // because a refused request changes nothing on the server that a wait could end on.
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.already_cover_photo), ShadowToast.getTextOfLatestToast());
        // After the refusal the server's covers are still the first three photos, in order.
        assertEquals(Arrays.asList(photos.get(0).getId(), photos.get(1).getId(), photos.get(2).getId()), serverCovers());

        // Photo 4 is not a cover, so setting it replaces the first cover: the list goes from
        // photos 0, 1, 2 to 4, 1, 2.
        activity.onScrollPositionChanged(4, true);
        coverButton.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverCovers().get(0).equals(photos.get(4).getId());
            }
        });
        assertEquals(Arrays.asList(photos.get(4).getId(), photos.get(1).getId(), photos.get(2).getId()), serverCovers());
        // A changed cover also sets the modified result code.
        assertEquals(MomentActivity.EXIT_REQUESTED_RESULT_MODIFIED, shadowOf(activity).getResultCode());

        // deleting the photo of the second cover replaces that cover, and only that one
        activity.onScrollPositionChanged(1, true);
        MomentOptionsBar bar = (MomentOptionsBar) activity.findViewById(R.id.moment_options_bar_view);
        // The more button opens the menu, and the delete item then goes straight to the bar's menu
        // handler as a RoboMenuItem. idle lets the confirmation dialog appear.
        bar.findViewById(R.id.moment_option_more).performClick();
        bar.onMenuItemClick(new RoboMenuItem(R.id.moment_option_delete_photo));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the result intent, not the server, until photo 1 drops out of the covers.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !coversIn(activity).contains(photos.get(1).getId());
            }
        });
        // The count stays at three and the first and third covers stay photos 4 and 2, so only the
        // deleted photo's slot changed.
        assertEquals(3, coversIn(activity).size());
        assertEquals(photos.get(4).getId(), coversIn(activity).get(0));
        assertEquals(photos.get(2).getId(), coversIn(activity).get(2));
    }

    /** The covers of the moment that the screen hands back as its result. */
    private static List<String> coversIn(MomentActivity activity) {
        TimelineEntry entry = (TimelineEntry) shadowOf(activity).getResultIntent().getSerializableExtra("extra_timeline_entry");
        List<String> ids = new ArrayList<String>();
        for (CoverPhoto cover : entry.getMomentEntry().getCoverPhotos()) {
            ids.add(cover.getUuid());
        }
        return ids;
    }

    /**
     * Reads the covers from a fresh server copy on each call, so the polls above see changes as
     * the server makes them.
     */
    private static List<String> serverCovers() throws Exception {
        List<String> ids = new ArrayList<String>();
        for (CoverPhoto cover : serverMoment().getCoverPhotos()) {
            ids.add(cover.getUuid());
        }
        return ids;
    }

    /**
     * Each call sends a new cover-photo request for the lake moment and awaits it.
     */
    private static Moment serverMoment() throws Exception {
        RequestFuture<Moment> future = RequestFuture.newFuture();
        new RequestFactory().getMomentCoverPhotos("m-lake", future, future);
        return await(future);
    }

    private static List<Photo> serverPhotos() throws Exception {
        RequestFuture<PhotoList> future = RequestFuture.newFuture();
        new RequestFactory().getMomentPhotos("m-lake", future, future);
        return await(future).getPhotos();
    }
}
