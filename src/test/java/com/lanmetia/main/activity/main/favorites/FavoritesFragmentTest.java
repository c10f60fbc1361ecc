/*
 * Stars two photos through the API, opens MainActivity on tab 2 and finds FavoritesFragment among
 * the fragments. It then enters selection mode with the FAB and checks that Share with nothing
 * selected only shows a toast. Next it selects both grid items, removes them and confirms
 * UnstarDialog. The result is checked twice: the grid adapter empties locally, and a fresh
 * favorites request to the server returns no results. Waits use await with a Callable condition.
 */
package com.lanmetia.main.activity.main.favorites;

import static com.lanmetia.main.SignIn.await;
import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.MediaPage;
import com.lanmetia.main.dialog.UnstarDialog;
import com.lanmetia.main.model.Photo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Ann's favorites tab shows her starred photos; Share with none selected says so; selecting both and unstarring them empties her favorites on the server. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void gridShowsFavoritesAndUnstarRemovesThemOnTheServer() throws Exception {
        SignIn.asAnn();
        // Each star request is awaited before the next one, so both favorites exist on the server
        // before the activity loads.
        for (String id : new String[]{"m-lake-p1", "m-cafe-p2"}) {
            Photo photo = new Photo();
            photo.setUuid(id);
            RequestFuture<Integer> star = RequestFuture.newFuture();
            new RequestFactory().setFavorite(photo, true, star, star);
            await(star);
        }

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.action_bar_tabs)).getTabAt(2).select();
        FavoritesFragment favorites = null;
        // The last matching fragment wins. If there is none, favorites stays null and the next
        // line throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoritesFragment) {
                favorites = (FavoritesFragment) fragment;
            }
        }
        final RecyclerView grid = (RecyclerView) favorites.getView().findViewById(R.id.favorites_recycler_view);
        // The grid must show exactly two children, one for each starred photo.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 2;
            }
        });

        // the FAB's selection mode starts with nothing selected: Share only says so
        activity.findViewById(R.id.fab).performClick();
        idle();
        activity.findViewById(R.id.toolbar_fragment).findViewById(R.id.share).performClick();
        assertEquals("No favorites selected", ShadowToast.getTextOfLatestToast());

        // A long press on the first item selects it; a plain click on the second adds it, so both
        // are selected before removal.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(1).performClick();
        idle();
        activity.findViewById(R.id.toolbar_fragment).findViewById(R.id.remove_favorite).performClick();
        idle();
        // Confirms every UnstarDialog found among the fragments.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UnstarDialog) {
                ((AlertDialog) ((UnstarDialog) fragment).getDialog())
                        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // Checks the adapter's item count, which reaches 0 once its data set is empty.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 0;
            }
        });

        RequestFuture<MediaPage> page = RequestFuture.newFuture();
        // Requests up to 50 favorites from the start. Zero results shows the removal reached the
        // server, not just the local list.
        new RequestFactory().getFavorites(null, 50, page, page);
        await(page);
        assertEquals(0, page.get().getResults().size());
    }
}
