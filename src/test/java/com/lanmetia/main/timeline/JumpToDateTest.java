/*
 * Checks that picking a day in the jump-to-date dialog scrolls the Moments list to that day's
 * moment. Twenty daily moments of one month are stored, the week start is set to Sunday and
 * MainActivity is built. Once the list has 20 rows the FAB opens the dialog tagged jump_to_date,
 * whose GridView is polled until it has an adapter. The test reads the weekday header and the cell
 * for day 5 and clicks it, then expects the dialog removed and m5 as the first visible row.
 */
package com.lanmetia.main.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.ItemAdapter;
import com.lanmetia.main.storage.RepositoryProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Moments tab: the FAB opens JumpToDateDialog; picking a day scrolls the list to that day's moment. */
@RunWith(RobolectricTestRunner.class)
public class JumpToDateTest {

    @Test
    public void pickingADayInTheSundayFirstMonthScrollsToThatDaysMoment() throws Exception {
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ann@example.com", "com.lanmetia.main"), "pw", null);
        // Sunday as week start sets the header's first letter to S and decides how many blank
        // cells come before day 1.
        PreferenceStore.setWeekStartsOnDay(Calendar.SUNDAY);
        List<TimelineEntry> moments = new ArrayList<>();
        // Moments m1 to m20, one per day at the same hour, so each of the first 20 days has
        // exactly one entry to scroll to.
        for (int day = 1; day <= 20; day++) {
            DateTime start = new DateTime(2016, 3, day, 10, 0);
            TimelineEntry entry = Moment.create("m" + day);
            entry.setStartTimestamp(start);
            entry.setEndTimestamp(start.plusHours(1));
            entry.setUpdated(new Date(start.getMillis()));
            entry.setOwnerUuid("owner");
            entry.setCaption("");
            moments.add(entry);
        }
        RepositoryProvider.getTimelineRepository().saveAll(moments);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // getItemCount counts every adapter row, header rows included; the wait ends at 20 rows or
        // after 100 rounds.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 20; i++) {
            idle();
        }
        activity.findViewById(R.id.fab).performClick();
        idle();
        // Found by its tag; as a DialogFragment its views live in getDialog, not in the activity's
        // view tree.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("jump_to_date");
        GridView grid = null;
        // Right after the click the grid may not exist or may not have an adapter yet, so both are
        // polled, for at most 100 rounds.
        for (int i = 0; i < 100 && (grid == null || grid.getAdapter() == null); i++) {
            idle();
            grid = (GridView) dialog.getDialog().findViewById(R.id.grid);
        }
        // the month starts on Tuesday 1 March 2016: two blank cells under a Sunday-first header
        ViewGroup dayHeader = (ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(1);
        assertEquals("S", firstText(dayHeader).getText().toString());
        // Cell index = blank cells + day - 1: with two blanks, day 1 is cell 2 and day 5 is cell 2
        // + 5 - 1 = 6.
        int position = 2 + 5 - 1;
        // getView with a null convertView builds the cell anew, so its label can be read whether
        // or not the grid has laid it out.
        assertEquals("5", firstText((ViewGroup) grid.getAdapter().getView(position, null, grid)).getText().toString());
        grid.performItemClick(null, position, position);
        // A fixed 50 rounds rather than a condition give the dismissal and the scroll time to run
        // before both are checked.
        for (int i = 0; i < 50; i++) {
            idle();
        }

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("jump_to_date"));
        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        // findFirstVisibleItemPosition returns an adapter position, so getItem takes it directly
        // without adding the header count.
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("m5", adapter.getItem(first).getId());
    }

    /**
     * Depth-first search that returns the first TextView met, checking each child before
     * descending into it; null if the group holds none.
     */
    private static TextView firstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = firstText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sleeps 20 ms so work off the main thread can post its results, then runs everything queued
     * on the main looper.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
    }
}
