/*
 * Runs an end-to-end merge of two moments. Setup talks straight to the backend: it splits "m-cafe"
 * after its first photo, fetches the timeline and saves every moment entry into the local
 * repository, so the Moments tab lists both halves. The UI part long-presses the first moment,
 * picks item 1 of the actions dialog, selects the preceding moment in MergeMomentDialog and
 * confirms. Success is read back from the server as the photo count of "m-cafe". The height
 * qualifier gives a tall screen, and the local idle() adds a 10 ms sleep to SignIn.idle.
 */
package com.lanmetia.main.activity.main;

import static com.lanmetia.main.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.FeedPage;
import com.lanmetia.main.api.model.PhotoList;
import com.lanmetia.main.dialog.MergeMomentDialog;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.ItemAdapter;
import com.lanmetia.main.storage.RepositoryProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Moments tab: Ann long-presses a moment, picks merge and merges it with the moment just before it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class MergeMomentsTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void mergeWithThePrecedingMomentJoinsThemOnTheServer() throws Exception {
        SignIn.asAnn();
        PreferenceStore.setUuid("u-ann");
        // The cafe moment split after its first photo leaves two moments a minute apart
        RequestFuture<PhotoList> cafePhotos = RequestFuture.newFuture();
        new RequestFactory().getMomentPhotos("m-cafe", cafePhotos, cafePhotos);
        RequestFuture<Object> split = RequestFuture.newFuture();
        // The split uses the id of photo 0 from the first fetch, so "m-cafe" keeps exactly that
        // one photo, as the assertion below checks.
        new RequestFactory().splitAfter(((Photo) await(cafePhotos).getPhotos().get(0)).getId(), "m-cafe", split, split);
        await(split);
        RequestFuture<FeedPage> timeline = RequestFuture.newFuture();
        new RequestFactory().getTimelinePageSince(null, null, null, timeline, timeline);
        // Only moment entries are saved; other kinds of timeline entry are skipped.
        for (TimelineEntry entry : await(timeline).getResults()) {
            if (entry.isMoment()) {
                RepositoryProvider.getTimelineRepository().save(entry);
            }
        }
        assertEquals(1, photosOf("m-cafe"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        // Up to 500 rounds wait until there are at least two rows and the terms dialog has been
        // shown. That way the long press is not made before the dialog that follows the profile
        // answer appears.
        for (int i = 0; i < 500 && (adapter.dataCount() < 2 || activity.getSupportFragmentManager().findFragmentByTag("tos_dialog") == null); i++) {
            idle();
        }
        // The newest moment, split off the cafe, comes first; the lake moment is more than a day before it
        list.findViewHolderForAdapterPosition(adapter.getHeaderCount()).itemView.findViewById(R.id.cover_photos_collage).performLongClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the actions list is the entry this test uses to start the merge.
        actions.getListView().performItemClick(null, 1, 1);
        idle();
        MergeMomentDialog merge = null;
        // Keeps the last MergeMomentDialog among the fragments. If there is none, merge stays null
        // and the next assertion fails.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MergeMomentDialog) {
                merge = (MergeMomentDialog) fragment;
            }
        }
        assertNotNull(merge);
        AlertDialog dialog = (AlertDialog) merge.getDialog();
        // Before a choice is made, the "after" collage is hidden and the confirm button is
        // disabled; clicking the "before" collage comes first so that the confirm click can take
        // effect.
        assertEquals(View.GONE, dialog.findViewById(R.id.cover_photos_collage_after).getVisibility());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.findViewById(R.id.cover_photos_collage_before).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Up to 500 rounds; each round calls photosOf, a blocking server request, before idling.
        for (int i = 0; i < 500 && photosOf("m-cafe") < 3; i++) {
            idle();
        }

        // 3 means the photos split off earlier are back in "m-cafe" together with the one it kept.
        assertEquals(3, photosOf("m-cafe"));
    }

    /**
     * A blocking helper: await waits on the Volley future and the size of the photo list is
     * returned.
     */
    private static int photosOf(String id) throws Exception {
        RequestFuture<PhotoList> future = RequestFuture.newFuture();
        new RequestFactory().getMomentPhotos(id, future, future);
        return await(future).getPhotos().size();
    }

    /**
     * Same as SignIn.idle plus a 10 ms real sleep, so every polling round in this class costs at
     * least 10 ms.
     */
    private static void idle() throws InterruptedException {
        SignIn.idle();
        Thread.sleep(10);
    }
}
