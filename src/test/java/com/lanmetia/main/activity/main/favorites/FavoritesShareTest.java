/*
 * The @Before fetches the "v-bike" story to get its video entry and stars that video and a photo.
 * It then opens the favorites tab and selects both grid items, so every test starts with two items
 * selected. The share tests register a chat activity and an intent filter on the shadow package
 * manager so the share dialog offers it; they click its row and inspect the started intent. The
 * download test reads the requests queued on the shadow DownloadManager. activity and video are
 * fields because the tests need that activity and the video's served URLs.
 */
package com.lanmetia.main.activity.main.favorites;

import static com.lanmetia.main.SignIn.await;
import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.core.types.Category;
import com.lanmetia.main.dialog.ShareMediaDialog;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Ann selects a starred photo and her starred video in the favorites tab, then shares them to an app or downloads them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesShareTest {

    private MainActivity activity;
    /**
     * Taken from the served story rather than built locally, so its render URLs come from the
     * backend.
     */
    private Video video;

    @Before
    public void selectPhotoAndVideo() throws Exception {
        SignIn.asAnn();
        RequestFuture<TimelineEntry> served = RequestFuture.newFuture();
        // Video.createVideoEntry only names the id; getStory returns the full entry from the
        // server.
        new RequestFactory().getStory(Video.createVideoEntry("v-bike"), served, served);
        video = await(served).getVideoEntry();
        Photo photo = new Photo();
        photo.setUuid("m-lake-p1");
        // Both items are starred through the same setFavorite call, using their common Category
        // type.
        for (Category item : new Category[]{video, photo}) {
            RequestFuture<Integer> star = RequestFuture.newFuture();
            new RequestFactory().setFavorite(item, true, star, star);
            await(star);
        }

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.action_bar_tabs)).getTabAt(2).select();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.favorites_recycler_view);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 2;
            }
        });
        // A long press on row 0 starts selection and a click on row 1 adds to it, leaving both
        // selected.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(1).performClick();
        idle();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void shareSendsBothFilesToTheChosenApp() throws Exception {
        // With two items selected, the share uses ACTION_SEND_MULTIPLE and the files come as a
        // list of Uris in EXTRA_STREAM.
        ArrayList<Uri> files = shareToChat(Intent.ACTION_SEND_MULTIPLE).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        HashSet<String> kinds = new HashSet<String>();
        for (Uri file : files) {
            // Each Uri must point to a non-empty file on disk; the extension after the last dot
            // tells which media it is.
            assertTrue(new File(file.getPath()).length() > 0);
            kinds.add(file.getPath().substring(file.getPath().lastIndexOf('.')));
        }
        // Exactly one .png and one .mp4, that is the photo and the video, each once.
        assertEquals(new HashSet<String>(Arrays.asList(".png", ".mp4")), kinds);
    }

    @Test
    public void oneSelectedItemIsSentAlone() throws Exception {
        ((RecyclerView) activity.findViewById(R.id.favorites_recycler_view)).getChildAt(1).performClick();
        Intent sent = shareToChat(Intent.ACTION_SEND);
        Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(file.getPath()).length() > 0);
        // The remaining item is the photo, as the image/png type shows.
        assertEquals("image/png", sent.getType());
    }

    private Intent shareToChat(String action) throws Exception {
        // The component exists only in the shadow package manager. Registering it with a filter
        // for the given action and any MIME type makes it resolvable for the share.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(action);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chat, filter);

        activity.findViewById(R.id.toolbar_fragment).findViewById(R.id.share).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return fragment(ShareMediaDialog.class) != null;
            }
        });
        ListView apps = (ListView) fragment(ShareMediaDialog.class).getView().findViewById(R.id.share_items);
        // Row 1 of share_items is taken to be the registered chat app; its view is built from the
        // adapter for the click.
        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
        idle();
        // The first started activity is returned to the caller after its action and target are
        // checked.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, sent.getAction());
        assertEquals(chat, sent.getComponent());
        return sent;
    }

    @Test
    public void downloadEnqueuesOneRequestPerItem() throws Exception {
        // Download opens no chooser; one click queues a request for each selected item.
        activity.findViewById(R.id.toolbar_fragment).findViewById(R.id.download).performClick();
        idle();
        ShadowDownloadManager downloads = Shadow.extract(activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, downloads.getRequestCount());
        HashSet<String> sources = new HashSet<String>();
        // Reads request ids 0 and 1, the two enqueued downloads. They go into a set, so their
        // order is not checked.
        for (long id = 0; id < 2; id++) {
            sources.add(((ShadowDownloadManager.ShadowRequest) Shadow.extract(downloads.getRequest(id))).getUri().toString());
        }
        // Derives the photo's HD URL from the video's 720p URL by swapping the trailing path, so
        // both share one base. For example, a base followed by videos/v-bike/g1_720p.mp4 becomes
        // the same base followed by photos/m-lake-p1/g1_hd.png.
        String photoHd = video.getRender720pUrl().replace("videos/v-bike/g1_720p.mp4", "photos/m-lake-p1/g1_hd.png");
        assertEquals(new HashSet<String>(Arrays.asList(video.getRender720pUrl(), photoHd)), sources);
    }

    /**
     * Returns the first fragment of the given type, or null if there is none.
     */
    private Fragment fragment(Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }
}
