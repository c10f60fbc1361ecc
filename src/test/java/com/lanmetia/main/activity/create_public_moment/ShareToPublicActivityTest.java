/*
 * Checks sharing to Explore from ShareToPublicActivity against the backend server. A moment is
 * shared, its server entry turns public and the button disables. The unshare menu, once confirmed,
 * makes it private again and re-enables the button. A video share survives the screen being
 * recreated mid-request and reaches the server exactly once. Every check reads the entry back from
 * the server, so the tests depend on server state, not on the screen's own copy.
 */
package com.lanmetia.main.activity.create_public_moment;

import static com.lanmetia.main.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.IonSingleton;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/** Ann shares her private moment to Explore, then unshares it; she shares her video to Explore. */
@RunWith(RobolectricTestRunner.class)
public class ShareToPublicActivityTest {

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
    public void sharesToExploreAndUnshares() throws Exception {
        // The intent is built from the entry as the server returns it, so the screen starts from
        // the server's current share state.
        final ShareToPublicActivity activity = Robolectric.buildActivity(ShareToPublicActivity.class,
                ShareToPublicActivity.createIntent(NarrativeApplication.getInstance(), serverEntry(), false, "moment")).setup().get();
        assertTrue(activity.findViewById(R.id.button_share_to_explore).isEnabled());

        activity.findViewById(R.id.button_share_to_explore).performClick();
        // The condition rereads the server on every check, so it holds only once the share has
        // reached the server and the button is disabled.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverEntry().isPublic() && !activity.findViewById(R.id.button_share_to_explore).isEnabled();
            }
        });
        assertEquals(4, shadowOf(activity).getResultCode());

        // The unshare menu opens a dialog, and its positive button confirms the unshare.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_option_unshare));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !serverEntry().isPublic() && activity.findViewById(R.id.button_share_to_explore).isEnabled();
            }
        });
        // Unsharing leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sharesVideoToExplore() throws Exception {
        final AtomicInteger shares = new AtomicInteger();
        // Counts finished requests whose URL ends in /share/, whoever sent them on the shared
        // queue, so a second share from the recreated screen would show as 2.
        RequestQueue.RequestFinishedListener<Object> counter = new RequestQueue.RequestFinishedListener<Object>() {
            public void onRequestFinished(Request<Object> request) {
                if (request.getUrl().endsWith("/share/")) {
                    shares.incrementAndGet();
                }
            }
        };
        // The queue comes from the application-wide IonSingleton, so the listener sees requests
        // from both the old and the recreated activity.
        RequestQueue queue = IonSingleton.getInstance(NarrativeApplication.getInstance()).getIon();
        queue.addRequestFinishedListener(counter);
        ActivityController<ShareToPublicActivity> controller = Robolectric.buildActivity(ShareToPublicActivity.class,
                ShareToPublicActivity.createIntent(NarrativeApplication.getInstance(), serverVideo(), false, "video")).setup();
        controller.get().findViewById(R.id.button_share_to_explore).performClick();
        // the screen turns while the share is under way: it is sent once, and the new screen hears of it
        final ShareToPublicActivity activity = controller.recreate().get();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverVideo().isPublic() && !activity.findViewById(R.id.button_share_to_explore).isEnabled();
            }
        });
        // Removed before asserting so the counter does not stay attached to the shared queue after
        // this test.
        queue.removeRequestFinishedListener(counter);
        assertEquals(1, shares.get());
    }

    /**
     * Fetches the video entry afresh through getStory on each call.
     */
    private static TimelineEntry serverVideo() throws Exception {
        RequestFuture<TimelineEntry> future = RequestFuture.newFuture();
        new RequestFactory().getStory(Video.createVideoEntry("v-bike"), future, future);
        return await(future);
    }

    /**
     * Reads the moment's entry through its cover-photo request, fresh on each call.
     */
    private static TimelineEntry serverEntry() throws Exception {
        RequestFuture<Moment> future = RequestFuture.newFuture();
        new RequestFactory().getMomentCoverPhotos("m-cafe", future, future);
        return await(future).getTimelineEntry();
    }
}
