/*
 * Checks the jump-to-date tooltip on the Moments tab across two launches. Two moments in different
 * months are stored in the timeline repository, the session flag is reset and MainActivity is
 * built; the tooltip must then show. A FAB click must hide it and record the intro as seen, and a
 * second activity after another session reset must keep it hidden. The tooltip helper waits until
 * the PrivateTimelineFragment's adapter holds both entries before reading the view.
 */
package com.lanmetia.main.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.storage.RepositoryProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Moments tab: the jump-to-date tooltip over the FAB shows once, for moments of two months, until dismissed. */
@RunWith(RobolectricTestRunner.class)
public class FabTooltipTest {

    @Test
    public void tooltipShowsUntilTheFabIsUsedAndNotInALaterSession() throws Exception {
        // Adds an account so the activity starts for a signed-in user; the password value plays no
        // part in the checks.
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ann@example.com", "com.lanmetia.main"), "pw", null);
        List<TimelineEntry> moments = new ArrayList<>();
        // Two rounds build m3 and m4, each one hour long from the first of its month, so the
        // stored entries span two months.
        for (int month = 3; month <= 4; month++) {
            DateTime start = new DateTime(2016, month, 1, 10, 0);
            TimelineEntry entry = Moment.create("m" + month);
            entry.setStartTimestamp(start);
            entry.setEndTimestamp(start.plusHours(1));
            entry.setUpdated(new Date(start.getMillis()));
            entry.setOwnerUuid("owner");
            entry.setCaption("");
            moments.add(entry);
        }
        RepositoryProvider.getTimelineRepository().saveAll(moments);
        // Reset before building the activity, just as before the second launch below, so both
        // launches begin with the session flag false.
        PreferenceStore.setSessionActive(false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tooltip = tooltip(activity);
        assertEquals(View.VISIBLE, tooltip.getVisibility());

        activity.findViewById(R.id.fab).performClick();
        // Advances the main looper by 500 ms so delayed work started by the click, such as hiding
        // the tooltip, has run before its visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, tooltip.getVisibility());
        // The seen flag is what keeps the tooltip hidden in the later launch checked below.
        assertTrue(PreferenceStore.isJumpToDateIntroSeen());

        // a new process starts a new session; the tooltip has been seen
        PreferenceStore.setSessionActive(false);
        // A fresh activity is built and tooltip waits for its fragment again; the view must stay
        // GONE because the intro was recorded as seen.
        assertEquals(View.GONE, tooltip(Robolectric.buildActivity(MainActivity.class).setup().get()).getVisibility());
    }

    /** The Moments tab's tooltip once its entries are loaded (read off the main thread). */
    private static View tooltip(MainActivity activity) throws Exception {
        // Up to 50 rounds of 50 ms sleep plus a main-looper run, about 2.5 s, before
        // AssertionError; the fragment is found by type and accepted only once its adapter's
        // dataCount is 2.
        for (int i = 0; i < 50; i++) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PrivateTimelineFragment && ((PrivateTimelineFragment) fragment).adapter.dataCount() == 2) {
                    return fragment.getView().findViewById(R.id.tooltip_overlay);
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("entries not loaded");
    }
}
