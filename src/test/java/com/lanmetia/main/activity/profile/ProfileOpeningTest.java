/*
 * Drives MainActivity against the test backend while signed in as Ann, follows the two routes to a
 * profile, and rebuilds ProfileActivity by hand from the intent MainActivity started. Every wait
 * uses the same pattern: idle runs pending main-thread work and sleeps briefly, and a loop repeats
 * it up to 500 times until server data has reached an adapter. list and firstList walk view trees
 * depth-first, one for the RecyclerView whose ItemAdapter has a given visibility, the other for
 * the first ListView in a popup. The backend is stopped after every test.
 */
package com.lanmetia.main.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.ItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** Profile opened as a user does, logged in as Ann: from a card's avatar, and from the overflow menu for herself, where a video's cover opens the video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ProfileOpeningTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so the backend never outlives the test that used
        // it.
        BackendServer.stop();
    }

    @Test
    public void theAvatarOnACardOpensThatUsersProfileWithTheirPublicFeed() throws Exception {
        MainActivity main = startMainLoggedIn();
        // Selecting tab 1 puts the PUBLIC-visibility list into the pager that the loop below
        // searches.
        main.selectTab(1, false);
        RecyclerView explore = null;
        // Polls up to 500 rounds until the public list exists and holds at least two entries; if
        // it never does, explore stays null or short and the lines below fail.
        for (int i = 0; i < 500 && (explore == null || ((ItemAdapter) explore.getAdapter()).dataCount() < 2); i++) {
            idle();
            explore = list((ViewGroup) main.findViewById(R.id.pager), ItemAdapter.Visibility.PUBLIC);
        }
        ItemAdapter adapter = (ItemAdapter) explore.getAdapter();
        // Adapter positions count header rows first, so the data index is offset by
        // getHeaderCount; with one header and m-hike at data index 0, its holder sits at position
        // 1.
        int position = adapter.getHeaderCount() + adapter.indexOfKey("m-hike");
        // findViewHolderForAdapterPosition only finds holders that are laid out, and the h3000dp
        // qualifier gives a tall screen so more cards are laid out.
        explore.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.user_avatar).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // here and the profile is built from it below.
        Intent next = shadowOf(main).getNextStartedActivity();
        // The card author's User travels as a serializable extra named user.
        assertEquals("u-bo", ((User) next.getSerializableExtra("user")).getUuid());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();

        // Seen by Ann, Bo's profile lists only m-hike.
        assertEquals(Arrays.asList("m-hike"), feed(profile));
        assertEquals("Bo Berg", ((TextView) profile.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theOverflowMenuOpensTheSignedInUsersOwnProfile() throws Exception {
        MainActivity main = startMainLoggedIn();
        // Waits until sign-in has stored Ann's uuid in PreferenceStore before the menu is opened.
        for (int i = 0; i < 500 && !"u-ann".equals(PreferenceStore.getUuid()); i++) {
            idle();
        }
        main.findViewById(R.id.overflow_menu_icon).performClick();
        // The overflow menu shows as a popup window; the first ListView inside it is found and its
        // item 0 is clicked, and that item opens the profile.
        firstList(shadowOf(NarrativeApplication.getInstance()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Only the target class is checked here, because the user extra is compared through the
        // profile's title below.
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();

        // the server shows Ann all her own entries
        assertEquals(Arrays.asList("v-bike", "m-cafe", "m-lake"), feed(profile));
        assertEquals("Ann Lee", ((TextView) profile.findViewById(R.id.title)).getText().toString());

        // a video's cover opens the video outside MainActivity, with no previous/next (index 1)
        card(profile, "v-bike").findViewById(R.id.cover_photos_collage).performClick();
        assertEquals(1, shadowOf(profile).getNextStartedActivity().getIntExtra("from", -1));
    }

    /**
     * Returns the laid-out card for uuid in the profile's PROFILE list, offset by the header count
     * as in the explore test. The list is not polled here, so feed must have run first.
     */
    private static View card(ProfileActivity profile, String uuid) {
        RecyclerView list = list((ViewGroup) profile.findViewById(R.id.fragment), ItemAdapter.Visibility.PROFILE);
        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        return list.findViewHolderForAdapterPosition(adapter.getHeaderCount() + adapter.indexOfKey(uuid)).itemView;
    }

    private static MainActivity startMainLoggedIn() throws Exception {
        SignIn.asAnn();
        // Sign-in has to come before the activity is built, so MainActivity starts logged in.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The uuids the profile's list shows once its first page has arrived. */
    private static List<String> feed(ProfileActivity profile) throws InterruptedException {
        RecyclerView list = null;
        // Same polling as the explore loop, but it stops as soon as any data has arrived.
        for (int i = 0; i < 500 && (list == null || ((ItemAdapter) list.getAdapter()).dataCount() == 0); i++) {
            idle();
            list = list((ViewGroup) profile.findViewById(R.id.fragment), ItemAdapter.Visibility.PROFILE);
        }
        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        List<String> ids = new ArrayList<>();
        // Walks every adapter position, headers included, and skips positions whose getItem is
        // null, so only real item uuids are collected.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) != null) {
                ids.add(adapter.getItem(i).getId());
            }
        }
        return ids;
    }

    private static void idle() throws InterruptedException {
        // SignIn.idle handles pending work; the 10 ms sleep gives background requests time to
        // answer between rounds.
        SignIn.idle();
        Thread.sleep(10);
    }

    /**
     * Depth-first search that returns the view itself if it is a ListView, otherwise the first
     * match among its descendants, or null when there is none.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that checks each child before descending into it and returns the first
     * RecyclerView whose adapter is an ItemAdapter with the given visibility. It returns null when
     * there is no match, which the polling loops treat as not loaded yet.
     */
    private static RecyclerView list(ViewGroup group, ItemAdapter.Visibility visibility) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView && ((RecyclerView) child).getAdapter() instanceof ItemAdapter
                    && ((ItemAdapter) ((RecyclerView) child).getAdapter()).getVisibility() == visibility) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = list((ViewGroup) child, visibility);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
