/*
 * Checks what a pull on the Moments tab does. One highlighted moment is saved and MainActivity
 * built. Once the list has a row, the test notes the account's sync request count for the provider
 * from ShadowContentResolver. It then starts a refresh by calling the SwipeRefreshLayout's
 * listener and advances the main looper by 300 ms. It expects exactly one more sync request, the
 * moment no longer highlighted in the repository, and the spinner off.
 */
package com.lanmetia.main.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.UuidQuery;

import java.lang.reflect.Field;
import java.util.Date;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/** Moments tab: a pull marks every moment seen, asks the sync adapter for a sync and hides the spinner. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    @Test
    public void pullingDownMarksTheMomentsSeenAndRequestsASync() throws Exception {
        Account account = new Account("ann@example.com", "com.lanmetia.main");
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, "pw", null);
        DateTime start = new DateTime(2016, 3, 1, 10, 0);
        TimelineEntry entry = Moment.create("new-one");
        entry.setStartTimestamp(start);
        entry.setEndTimestamp(start.plusHours(1));
        entry.setUpdated(new Date(start.getMillis()));
        entry.setOwnerUuid("owner");
        entry.setCaption("");
        // The highlighted flag is what the pull must clear, checked at the end against storage.
        entry.setHighlighted(true);
        RepositoryProvider.getTimelineRepository().save(entry);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The count before the pull is the baseline, so syncs requested while the activity started
        // do not affect the check.
        int requests = ShadowContentResolver.getStatus(account, "com.lanmetia.main.provider").syncRequests;

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        // setRefreshing(true) shows the spinner as a real pull would, so the final check proves
        // the app turned it off.
        swipe.setRefreshing(true);
        // The listener is read from the private mListener field by reflection, because
        // setRefreshing does not call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Runs main-looper tasks due within 300 ms so delayed work of the refresh has finished
        // before the checks.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);

        // Exactly one more request than the baseline means the pull asked for one sync.
        assertEquals(requests + 1, ShadowContentResolver.getStatus(account, "com.lanmetia.main.provider").syncRequests);
        // The entry is read again by key from the repository, so the flag comes from storage, not
        // from the object saved above.
        assertFalse(RepositoryProvider.getTimelineRepository().getTimelineEntryByUuid(new UuidQuery("new-one")).isHighlighted());
        assertFalse(swipe.isRefreshing());
    }
}
