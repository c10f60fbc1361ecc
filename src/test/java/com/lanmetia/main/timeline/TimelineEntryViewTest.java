package com.lanmetia.main.timeline;

import static com.lanmetia.main.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.comment.CommentActivity;
import com.lanmetia.main.activity.create_public_moment.ShareToPublicActivity;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.ItemAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Card menu and buttons on the Explore tab (report, comments, share), logged in as Ann against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class TimelineEntryViewTest {

    private static MainActivity activity;

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void reportCommentsAndShareFromTheCards() throws Exception {
        RecyclerView list = openExploreAsAnn();

        card(list, "m-hike").findViewById(R.id.popup_menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.report_inappropriate));
        for (int i = 0; i < 500 && !activity.getString(R.string.content_reported).equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals(activity.getString(R.string.content_reported), ShadowToast.getTextOfLatestToast());

        card(list, "m-hike").findViewById(R.id.comment_button).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("m-hike", ((TimelineEntry) comments.getSerializableExtra("incomplete_timeline_entry")).getId());

        card(list, "m-lake").findViewById(R.id.create_story_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareToPublicActivity.class.getName(), share.getComponent().getClassName());
    }

    /** Logs in as Ann, stores her profile as the app does, and opens the Explore tab with its two public moments. */
    private static RecyclerView openExploreAsAnn() throws Exception {
        SignIn.asAnn();
        RequestFuture<User> me = RequestFuture.newFuture();
        new RequestFactory().requestByName("me", me, me);
        PreferenceStore.saveProfile(await(me));

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(1, false);
        RecyclerView list = null;
        for (int i = 0; i < 500 && (list == null || ((ItemAdapter) list.getAdapter()).dataCount() < 2); i++) {
            idle();
            list = publicList((ViewGroup) activity.findViewById(R.id.pager));
        }
        // the newer terms dialog comes up first, so the card dialogs are the latest ones
        for (int i = 0; i < 500 && activity.getSupportFragmentManager().findFragmentByTag("tos_dialog") == null; i++) {
            idle();
        }
        return list;
    }

    private static void idle() {
        SignIn.idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The laid-out card of the entry with this uuid. */
    private static View card(RecyclerView list, String uuid) {
        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        idle();
        return list.findViewHolderForAdapterPosition(adapter.getHeaderCount() + adapter.indexOfKey(uuid)).itemView;
    }

    /** The list of the pager page whose adapter shows public entries. */
    private static RecyclerView publicList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView && ((RecyclerView) child).getAdapter() instanceof ItemAdapter
                    && ((ItemAdapter) ((RecyclerView) child).getAdapter()).getVisibility() == ItemAdapter.Visibility.PUBLIC) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = publicList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
