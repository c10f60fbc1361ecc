/*
 * Checks the video screen's download button: the request it hands to DownloadManager, and the
 * toast shown when a download-complete broadcast arrives. startDownload fetches the video, builds
 * VideoActivity, clicks download and captures the single queued request, which both tests use. A
 * custom shadow answers the MIME type lookup. complete sends the broadcast with a chosen id and
 * idles so the receiver runs.
 */
package com.lanmetia.main.activity.video;

import static com.lanmetia.main.SignIn.await;
import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.format.VideoFormat;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import backend.BackendServer;

/** Ann downloads her video from the video screen's toolbar; the download manager's completion reaches the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoDownloadTest.TypedDownloads.class)
public class VideoDownloadTest {

    /** Robolectric's download manager keeps no media type column; this one answers it from the request. */
    @Implements(DownloadManager.class)
    public static class TypedDownloads extends ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            // Reads the MIME type set on the captured request; String.valueOf turns a missing one
            // into the text null instead of throwing.
            return String.valueOf(((ShadowRequest) Shadow.extract(getRequest(id))).getMimeType());
        }
    }

    /**
     * Set by startDownload before each test.
     */
    private VideoActivity activity;
    private Video video;
    private ShadowDownloadManager.ShadowRequest request;

    @Before
    public void startDownload() throws Exception {
        SignIn.asAnn();
        PreferenceStore.setUuid("u-ann");
        RequestFuture<TimelineEntry> served = RequestFuture.newFuture();
        new RequestFactory().getStory(Video.createVideoEntry("v-bike"), served, served);
        video = await(served).getVideoEntry();
        // Media info for the render lets the player prepare with no real file: 2000 ms long, 100
        // ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getRender720pUrl()), new ShadowMediaPlayer.MediaInfo(2000, 100));
        activity = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.createIntent(NarrativeApplication.getInstance(), video, 0)).setup().get();
        // The download button sits inside the toolbar fragment, so it is looked up within that
        // view.
        activity.findViewById(R.id.video_toolbar_fragment).findViewById(R.id.download).performClick();
        idle();
        ShadowDownloadManager downloads = Shadow.extract(activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request must be queued, so index 0 is that request.
        assertEquals(1, downloads.getRequestCount());
        request = Shadow.extract(downloads.getRequest(0));
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void downloadsTheVideoRenderAndReportsCompletion() {
        assertEquals(video.getRender720pUrl(), request.getUri().toString());
        // The file lands in a Clip saved folder under the public Movies directory, named by the
        // video id with an mp4 extension.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "Clip saved/v-bike.mp4").getPath(), request.getDestination().getPath());
        assertEquals(VideoFormat.videoTitle(video.getEntry()), request.getTitle().toString());
        assertEquals("video/mp4", request.getMimeType().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());

        // The status is set before the broadcasts so the screen finds it when it handles them.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A broadcast for id 7 belongs to some other download and must show no toast. This test's
        // request has id 0, so the second broadcast uses 0.
        complete(7L);
        assertNull(ShadowToast.getLatestToast());
        complete(0L);
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadIsReported() {
        request.setStatus(DownloadManager.STATUS_FAILED);
        // Only the failed status differs from the success path, and the screen reports it with its
        // own toast.
        complete(0L);
        assertEquals("Could not download video", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends the completion broadcast with the given download id, then idles so the registered
     * receiver handles it.
     */
    private void complete(long id) {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }
}
