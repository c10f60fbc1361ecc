/*
 * Exercises FavoritesPagerActivity with the backend server. One test favorites two photos on the
 * server, opens one from the main screen's favorites grid, and unfavorites it from the pager. It
 * then checks both the items handed back and the server's list. Other tests open the shown photo's
 * moment for a result and rebuild the pager from a parceled saved state alone. In the last two
 * tests the items are handed in through static setIncomingItems before the activity is built, and
 * items come back through takeResultItems.
 */
package com.lanmetia.main.activity.favorites;

import static com.lanmetia.main.SignIn.await;
import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.activity.moment.MomentActivity;
import com.lanmetia.main.activity.main.favorites.FavoritesFragment;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.MediaPage;
import com.lanmetia.main.api.model.PhotoList;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** A tapped favorite opens full screen; its star unfavorites it on the server and the grid gets the rest back; "open item" opens its moment; the list comes back after the process was killed. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesPagerActivityTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void starUnfavoritesTheShownItem() throws Exception {
        SignIn.asAnn();
        // Both photos are favorited on the server, each request awaited, before the main screen
        // loads its grid.
        for (String id : new String[]{"m-lake-p1", "m-cafe-p2"}) {
            Photo photo = new Photo();
            photo.setUuid(id);
            RequestFuture<Integer> star = RequestFuture.newFuture();
            new RequestFactory().setFavorite(photo, true, star, star);
            await(star);
        }

        // Tab 2 holds the favorites; selecting it attaches the FavoritesFragment that the loop
        // then looks up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.action_bar_tabs)).getTabAt(2).select();
        FavoritesFragment favorites = null;
        // Keeps the last FavoritesFragment found among the activity's fragments; if none is
        // attached, favorites stays null and the grid lookup throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoritesFragment) {
                favorites = (FavoritesFragment) fragment;
            }
        }
        final RecyclerView grid = (RecyclerView) favorites.getView().findViewById(R.id.favorites_recycler_view);
        // Waits until both favorited photos are in the grid before tapping one.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 2;
            }
        });
        grid.getChildAt(0).performClick();
        // The tap only records the started intent; the pager is built from that intent next, as
        // the system would.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoritesPagerActivity.class.getName(), open.getComponent().getClassName());

        FavoritesPagerActivity pager = Robolectric.buildActivity(FavoritesPagerActivity.class, open).setup().get();
        idle();
        // ShadowToast keeps the latest toast text, so the wait ends on the first toast shown and
        // the next line checks that it is the success message.
        pager.findViewById(R.id.remove_favorite).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Unfavorited", ShadowToast.getTextOfLatestToast());
        // Finishing hands back the items still favorited: one of the two.
        pager.finish();
        assertEquals(1, FavoritesPagerActivity.takeResultItems().size());

        RequestFuture<MediaPage> page = RequestFuture.newFuture();
        // The server list must agree, with one favorite left.
        new RequestFactory().getFavorites(null, 50, page, page);
        await(page);
        assertEquals(1, page.get().getResults().size());
    }

    @Test
    public void openItemOpensThePhotosMomentForAResult() throws Exception {
        SignIn.asAnn();
        RequestFuture<PhotoList> photos = RequestFuture.newFuture();
        new RequestFactory().getMomentPhotos("m-lake", photos, photos);
        // Only the third photo of the lake moment is handed in, so the pager has a single item.
        FavoritesPagerActivity.setIncomingItems(Collections.singletonList(await(photos).getPhotos().get(2)));
        final FavoritesPagerActivity pager = Robolectric.buildActivity(FavoritesPagerActivity.class,
                FavoritesPagerActivity.createIntent(NarrativeApplication.getInstance(), 0, true)).setup().get();
        // peekNextStartedActivityForResult leaves the intent in place, so polling does not consume
        // it before getNextStartedActivityForResult reads it below.
        shadowOf(pager).clickMenuItem(R.id.open_item);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(pager).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(MomentActivity.class.getName(), started.intent.getComponent().getClassName());
        // It is started for a result with request code 1, and its moment extra is the lake moment
        // the photo belongs to.
        assertEquals(1, started.requestCode);
        assertEquals("m-lake", ((Moment) started.intent.getSerializableExtra("moment")).getId());
    }

    @Test
    public void itemsComeBackAfterTheProcessWasKilled() throws Exception {
        SignIn.asAnn();
        RequestFuture<PhotoList> photos = RequestFuture.newFuture();
        new RequestFactory().getMomentPhotos("m-lake", photos, photos);
        FavoritesPagerActivity.setIncomingItems(await(photos).getPhotos());
        // Created at index 1, which the restored pager must show again.
        Intent intent = FavoritesPagerActivity.createIntent(NarrativeApplication.getInstance(), 1, true);
        Bundle state = new Bundle();
        Robolectric.buildActivity(FavoritesPagerActivity.class, intent).setup().saveInstanceState(state);

        // a killed process loses the static reference and keeps only the parceled Bundle
        Field savedItems = FavoritesPagerActivity.class.getDeclaredField("savedItems");
        savedItems.setAccessible(true);
        savedItems.set(null, null);
        // Writing the Bundle to a Parcel and reading it back puts its values through real
        // parceling, as after process death. setDataPosition(0) rewinds the parcel, which writing
        // left at its end, before readBundle.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FavoritesPagerActivity pager = Robolectric.buildActivity(FavoritesPagerActivity.class, intent)
                .setup(parcel.readBundle()).get();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.favorites_view_pager);
        // All the lake photos and the selected index must come back from the Bundle alone.
        assertEquals(photos.get().getPhotos().size(), viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
    }
}
