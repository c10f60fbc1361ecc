package com.lanmetia.main.timeline;

import static com.lanmetia.main.timeline.Explore.card;
import static com.lanmetia.main.timeline.Explore.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.comment.CommentActivity;
import com.lanmetia.main.activity.create_public_moment.ShareToPublicActivity;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.view.AvatarBar;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        activity = Explore.openAsAnn();
        RecyclerView list = Explore.list(activity);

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

    @Test
    public void aLikersBarTooNarrowForItsLabelStillMeasures() {
        AvatarBar bar = new AvatarBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.avatarSize, "28dp").addAttribute(R.attr.avatarSpacing, "4dp")
                .addAttribute(R.attr.overflowGap, "8dp").build());
        bar.setUsers(Collections.singletonList(new User("u-ann", "Ann", null)), 5);
        bar.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(10, bar.getMeasuredWidth());
    }
}
