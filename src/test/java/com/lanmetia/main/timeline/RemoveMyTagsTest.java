package com.lanmetia.main.timeline;

import static com.lanmetia.main.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.model.Moment;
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
import org.robolectric.shadows.ShadowPopupMenu;

import backend.BackendServer;

/** Moments tab: Ann removes her tag from Bo's moment through the card's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class RemoveMyTagsTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void removeTagsUntagsMeOnTheServerAndDropsTheCard() throws Exception {
        SignIn.asAnn();
        RequestFuture<User> me = RequestFuture.newFuture();
        new RequestFactory().getUser("me", me, me);
        PreferenceStore.saveProfile(await(me));
        // Ann is tagged on a photo of Bo's moment, which her local timeline holds
        RequestFuture<Object> tag = RequestFuture.newFuture();
        new RequestFactory().tagFace("m-hike-p1", "u-ann", 0.5f, 0.5f, tag, tag);
        await(tag);
        RequestFuture<TimelineEntry> hike = RequestFuture.newFuture();
        new RequestFactory().getStory(Moment.create("m-hike"), hike, hike);
        assertTrue(await(hike).hasTaggedUser("u-ann"));
        RepositoryProvider.getTimelineRepository().save(hike.get());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        for (int i = 0; i < 500 && (adapter.dataCount() < 1 || activity.getSupportFragmentManager().findFragmentByTag("tos_dialog") == null); i++) {
            idle();
        }
        list.findViewHolderForAdapterPosition(adapter.getHeaderCount()).itemView.findViewById(R.id.popup_menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.remove_tags).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove_tags));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && adapter.dataCount() > 0; i++) {
            idle();
        }

        assertEquals(0, adapter.dataCount());
        RequestFuture<TimelineEntry> after = RequestFuture.newFuture();
        new RequestFactory().getStory(Moment.create("m-hike"), after, after);
        assertFalse(await(after).hasTaggedUser("u-ann"));
    }

    private static void idle() throws InterruptedException {
        SignIn.idle();
        Thread.sleep(10);
    }
}
