/*
 * Three separate tests on moment "m-cafe", each opening MomentActivity through open() and picking
 * an overflow option through choose(). Saving to the gallery is checked through the
 * DownloadManager request the activity queues, sharing through the file handed to the
 * "share_dialog" fragment, and deleting through the server, the local timeline repository and the
 * activity's result. Image files are matched by their top-left pixel against the photo at the same
 * index in the server's list.
 */
package com.lanmetia.main.activity.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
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
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.UuidQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** Ann saves the photo she is looking at to the gallery, shares it, and deletes her whole moment. */
@RunWith(RobolectricTestRunner.class)
public class MomentSaveAndDeleteTest {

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
    public void saveToGalleryDownloadsTheCurrentPhotoIntoPicturesSavedDir() throws Exception {
        MomentActivity activity = open();
        // Position 2 makes the third photo current, the one whose download is expected.
        activity.onScrollPositionChanged(2, true);
        choose(activity, R.id.moment_option_save_to_gallery);

        // The Robolectric DownloadManager shadow records queued requests instead of fetching them;
        // index 0 is the first one queued.
        DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        File saved = new File(shadowOf(request).getDestination().getPath());
        // The file goes into the public Pictures folder, in a subfolder named by the
        // dir_name_narrative_saved string.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.dir_name_narrative_saved)), saved.getParentFile());
        // The file name is eight digits, a dash, six digits and ".jpg".
        assertTrue(saved.getName().matches("\\d{8}-\\d{6}\\.jpg"));
        // the host's download service fetches the URI into the destination
        InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
        // Files.copy without options fails if the target exists, so the destination must still be
        // empty here.
        Files.copy(in, saved.toPath());
        in.close();
        RequestFuture<PhotoList> photos = RequestFuture.newFuture();
        new RequestFactory().getMomentPhotos("m-cafe", photos, photos);
        // Index 2 of the server's photo list is the photo that was current on screen.
        URL current = new URL(((Photo) SignIn.await(photos).getPhotos().get(2)).getUrl());
        // Matching the top-left pixel shows the download is the current photo rather than a
        // neighbour.
        assertEquals(ImageIO.read(current).getRGB(0, 0), ImageIO.read(saved).getRGB(0, 0));
        // the HD render, larger than the one on screen
        assertTrue(ImageIO.read(saved).getWidth() > ImageIO.read(current).getWidth());
    }

    @Test
    public void sharePhotoDownloadsTheCurrentPhotoAndOffersItToApps() throws Exception {
        final MomentActivity activity = open();
        // Position 1 this time, so the server photo compared below is index 1.
        activity.onScrollPositionChanged(1, true);
        choose(activity, R.id.moment_option_share_photo);
        // The share dialog fragment appears asynchronously; its "file_list" argument holds file
        // Uris, and the first is read below as a local path.
        SignIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("share_dialog") != null;
            }
        });
        Uri shared = (Uri) activity.getSupportFragmentManager().findFragmentByTag("share_dialog").getArguments()
                .getParcelableArrayList("file_list").get(0);
        RequestFuture<PhotoList> photos = RequestFuture.newFuture();
        new RequestFactory().getMomentPhotos("m-cafe", photos, photos);
        URL current = new URL(((Photo) SignIn.await(photos).getPhotos().get(1)).getUrl());
        assertEquals(ImageIO.read(current).getRGB(0, 0), ImageIO.read(new File(shared.getPath())).getRGB(0, 0));
    }

    @Test
    public void deleteMomentRemovesItOnTheServerAndLocallyAndClosesWithTheDeletedResult() throws Exception {
        // Stores the moment's timeline entry locally first so its removal can be seen at the end.
        RepositoryProvider.getTimelineRepository().save(serverMoment().getTimelineEntry());
        final MomentActivity activity = open();
        choose(activity, R.id.moment_option_delete_moment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the moment finishes the activity, so finishing marks the end of the flow.
        SignIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        RequestFuture<Moment> gone = RequestFuture.newFuture();
        new RequestFactory().getMomentCoverPhotos("m-cafe", gone, gone);
        // Fetching m-cafe again must fail: RequestFuture reports the request error as an
        // ExecutionException, which is the expected outcome here.
        try {
            SignIn.await(gone);
            fail("the moment is still on the server");
        } catch (ExecutionException expected) {
        }
        // The result carries the deleted code and the moment's uuid under
        // "extra_timeline_entry_uuid".
        assertEquals(MomentActivity.EXIT_REQUESTED_RESULT_MOMENT_DELETED, shadowOf(activity).getResultCode());
        assertEquals("m-cafe", shadowOf(activity).getResultIntent().getStringExtra("extra_timeline_entry_uuid"));
        // The entry stored at the start is gone from the local repository.
        assertNull(RepositoryProvider.getTimelineRepository().getTimelineEntryByUuid(new UuidQuery("m-cafe")));
    }

    /**
     * Builds the activity on the server's current copy of m-cafe and returns it only once its
     * options bar is visible, the point from which the bar's controls respond.
     */
    private static MomentActivity open() throws Exception {
        final MomentActivity activity = Robolectric.buildActivity(MomentActivity.class,
                MomentActivity.createIntent(NarrativeApplication.getInstance(), serverMoment())).setup().get();
        SignIn.await(new Callable<Boolean>() {
            public Boolean call() {
                View bar = activity.findViewById(R.id.moment_options_bar_view);
                return bar != null && bar.getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    /**
     * Opens the overflow and calls onMenuItemClick with a RoboMenuItem for the given id, as a tap
     * on that popup item would; idle then runs the main looper so any dialog or fragment the
     * option starts is present when the caller looks for it.
     */
    private static void choose(MomentActivity activity, int option) {
        MomentOptionsBar bar = (MomentOptionsBar) activity.findViewById(R.id.moment_options_bar_view);
        bar.findViewById(R.id.moment_option_more).performClick();
        bar.onMenuItemClick(new RoboMenuItem(option));
        SignIn.idle();
    }

    private static Moment serverMoment() throws Exception {
        RequestFuture<Moment> future = RequestFuture.newFuture();
        new RequestFactory().getMomentCoverPhotos("m-cafe", future, future);
        return SignIn.await(future);
    }
}
