/*
 * Drives the Explore list's card buttons through MainActivity and checks each action both on
 * screen and on the server. Explore.openAsAnn signs in and waits for the public entries. The test
 * then likes and unlikes one card, each time polling idle until the pressed button is enabled
 * again, and re-reads the entry through RequestFactory.getStory into a RequestFuture that
 * SignIn.await waits on. The other entry is deleted through its long-click menu and confirmation
 * dialog. After that the list must hold one entry and the server must answer 404 for the deleted
 * one.
 */
package com.lanmetia.main.timeline;

import static com.lanmetia.main.SignIn.await;
import static com.lanmetia.main.timeline.Explore.card;
import static com.lanmetia.main.timeline.Explore.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ViewSwitcher;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.recyclerview.ItemAdapter;

import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Card actions on the Explore tab, logged in as Ann against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class EntryListFragmentTest {

    private static MainActivity activity;

    /**
     * Runs after every test, also after a failed assertion, so BackendServer.stop is reached
     * before the next test starts.
     */
    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void likeAndUnlikeChangeTheServerAndTheCardAndDeleteRemovesOwnEntryFromServerAndList() throws Exception {
        activity = Explore.openAsAnn();
        RecyclerView list = Explore.list(activity);
        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        // openAsAnn only waits for at least two entries, so this pins the count to exactly two,
        // which the later check for one remaining entry relies on.
        assertEquals(2, adapter.dataCount());

        // like Bo's moment
        View boCard = card(list, "m-hike");
        boCard.findViewById(R.id.like_button).performClick();
        TimelineEntry hike = entry(adapter, "m-hike");
        // Polls until the like button is enabled again, for at most 500 rounds of idle; the loop
        // never fails by itself, so a request that never finishes shows up only at the server
        // check below.
        for (int i = 0; i < 500 && !boCard.findViewById(R.id.like_button).isEnabled(); i++) {
            idle();
        }
        // The future is passed as both success and error listener, so await either returns the
        // fetched entry or throws ExecutionException, as the delete check below relies on.
        RequestFuture<TimelineEntry> fetched = RequestFuture.newFuture();
        new RequestFactory().getStory(hike, fetched, fetched);
        assertTrue(await(fetched).isLikedByCurrentUser());
        // The card is looked up again rather than reusing boCard, because rebinding after the like
        // may hand out another view holder; child 1 of the switcher is the liked state and child 0
        // the unliked one.
        assertEquals(1, ((ViewSwitcher) card(list, "m-hike").findViewById(R.id.like_view_switcher)).getDisplayedChild());
        card(list, "m-hike").findViewById(R.id.unlike_button).performClick();
        for (int i = 0; i < 500 && !card(list, "m-hike").findViewById(R.id.unlike_button).isEnabled(); i++) {
            idle();
        }
        RequestFuture<TimelineEntry> unliked = RequestFuture.newFuture();
        new RequestFactory().getStory(hike, unliked, unliked);
        assertFalse(await(unliked).isLikedByCurrentUser());
        assertEquals(0, ((ViewSwitcher) card(list, "m-hike").findViewById(R.id.like_view_switcher)).getDisplayedChild());

        // delete Ann's own moment through the long-click menu and its confirmation
        TimelineEntry lake = entry(adapter, "m-lake");
        // The long click on the photo collage opens the card's menu; getLatestDialog returns it
        // because the terms dialog that openAsAnn waits for came up earlier.
        card(list, "m-lake").findViewById(R.id.cover_photos_collage).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2, passed as id 2 too, is the menu item that leads to the delete confirmation;
        // no item view is needed for the click.
        menu.getListView().performItemClick(null, 2, 2);
        // Lets the click handler show the confirmation, which then becomes the latest dialog whose
        // positive button is pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && adapter.dataCount() > 1; i++) {
            idle();
        }
        assertEquals(1, adapter.dataCount());
        // With the deleted entry gone, the first data row right after the header rows must be the
        // entry that was liked and unliked.
        assertEquals("m-hike", ((TimelineEntry) adapter.getItem(adapter.getHeaderCount())).getId());
        RequestFuture<TimelineEntry> gone = RequestFuture.newFuture();
        new RequestFactory().getStory(lake, gone, gone);
        // await must throw: the ExecutionException wraps a VolleyError whose network response
        // carries 404; if await returns, assertFalse(true) fails the test with the message.
        try {
            await(gone);
            assertFalse("the deleted moment is still served", true);
        } catch (ExecutionException expected) {
            assertEquals(404, ((VolleyError) expected.getCause()).networkResponse.statusCode);
        }
    }

    /**
     * Maps an entry key to its adapter row: indexOfKey gives the index among data items, and
     * getHeaderCount is added because header rows come first, e.g. one header and index 1 give row
     * 2.
     */
    private static TimelineEntry entry(ItemAdapter adapter, String uuid) {
        return (TimelineEntry) adapter.getItem(adapter.getHeaderCount() + adapter.indexOfKey(uuid));
    }
}
