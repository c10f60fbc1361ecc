/*
 * Checks how the Moments tab lists moments read from the local timeline repository. moment builds
 * a one-hour entry for a fixed owner, and timelineWith saves the entries, adds an account, builds
 * MainActivity and waits for the rows. dividerOf reaches the date divider inside an entry's card.
 * The tests check newest-first order, the divider date at the end of the newer card and the sticky
 * header text. They also check that two moments on the same weekday a week apart are still split
 * by a divider.
 */
package com.lanmetia.main.timeline;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.recyclerview.ItemAdapter;
import com.lanmetia.main.storage.RepositoryProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivateTimelineFragmentTest {

    /**
     * Every entry gets an end one hour after its start, an updated time equal to its start, an
     * empty caption and the same owner key.
     */
    private static TimelineEntry moment(String uuid, DateTime start) {
        TimelineEntry entry = Moment.create(uuid);
        entry.setStartTimestamp(start);
        entry.setEndTimestamp(start.plusHours(1));
        entry.setUpdated(new Date(start.getMillis()));
        entry.setOwnerUuid("owner");
        entry.setCaption("");
        return entry;
    }

    /** Stores the moments for a signed-in user and opens the Moments tab once they are listed. */
    private static RecyclerView timelineWith(TimelineEntry... moments) throws Exception {
        // The account makes the activity start for a signed-in user; one is added per test because
        // each test calls timelineWith once.
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ann@example.com", "com.lanmetia.main"), "pw", null);
        RepositoryProvider.getTimelineRepository().saveAll(Arrays.asList(moments));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // the entries are read off the main thread
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() < moments.length; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    /**
     * Adapter row = header count + index of the key; the row must be laid out, or
     * findViewHolderForAdapterPosition gives null and itemView throws NullPointerException.
     */
    private static View dividerOf(RecyclerView list, String uuid) {
        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        return list.findViewHolderForAdapterPosition(adapter.getHeaderCount() + adapter.indexOfKey(uuid))
                .itemView.findViewById(R.id.date_divider);
    }

    @Test
    public void timelineTabListsTheStoredMomentsNewestFirstUnderADateHeaderWithADividerBeforeAnotherDay() throws Exception {
        RecyclerView list = timelineWith(
                moment("older", new DateTime(2016, 3, 1, 10, 0)),
                moment("newer", new DateTime(2016, 3, 2, 10, 0)));

        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        List<String> ids = new ArrayList<>();
        // Rows whose item is null are skipped, so ids holds only entry keys in list order.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) != null) {
                ids.add(adapter.getItem(i).getId());
            }
        }
        // The moments were saved older first but are listed newer first, so the order follows the
        // start times, not the save order.
        assertEquals(Arrays.asList("newer", "older"), ids);
        // the day changes after "newer": its card ends with the older day's date, right above the older card
        View divider = dividerOf(list, "newer");
        // The divider shows the older moment's date in long form: weekday, month name and ordinal
        // day.
        assertEquals("Tuesday, March 1st", ((TextView) divider.findViewById(R.id.divider_date)).getText().toString());
        // The divider must be the last child of its card's group, so it sits below the newer
        // entry's content and right above the older card.
        ViewGroup entry = (ViewGroup) divider.getParent();
        assertEquals(divider, entry.getChildAt(entry.getChildCount() - 1));
        // Found from the root view because the sticky header lies outside the list; it shows the
        // newest entry's day in short form with the year.
        TextSwitcher header = (TextSwitcher) list.getRootView().findViewById(R.id.sticky_header_view);
        assertEquals("Wed, Mar 2nd, 2016", ((TextView) header.getCurrentView()).getText().toString());
    }

    @Test
    public void momentsOnTheSameWeekdayAWeekApartAreSplitByADivider() throws Exception {
        RecyclerView list = timelineWith(
                moment("older", new DateTime(2016, 2, 23, 10, 0)),
                moment("newer", new DateTime(2016, 3, 1, 10, 0)));

        // The two starts are seven days apart on the same weekday, so a divider here shows the
        // split is decided by the whole date, not the weekday alone.
        View divider = dividerOf(list, "newer");
        assertEquals(View.VISIBLE, divider.getVisibility());
        assertEquals("Tuesday, February 23rd", ((TextView) divider.findViewById(R.id.divider_date)).getText().toString());
    }
}
