/*
 * Covers two signed-in scenarios of MainActivity. The first signs in through SignIn.asAnn, builds
 * the activity with setup() and polls until the fragment tagged "tos_dialog" appears, which shows
 * the profile answer has arrived. It then checks that the activity stayed open and that the full
 * name reached PreferenceStore. The second adds an account directly through AccountManager and
 * empties the timeline repository. It then watches the FAB go from GONE to VISIBLE once a moment
 * is saved and a database-modification broadcast is sent.
 */
package com.lanmetia.main.activity.main;

import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.storage.RepositoryProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

import org.joda.time.DateTime;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySignedInTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void staysOnTheTabsStoresTheProfileAndAsksForNewerTerms() throws Exception {
        SignIn.asAnn();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment terms = null;
        // Up to 1000 rounds of idle plus 10 ms. The dialog's tag is the only signal waited on; the
        // name is read only after it shows up.
        for (int i = 0; i < 1000 && terms == null; i++) {
            idle();
            Thread.sleep(10);
            terms = activity.getSupportFragmentManager().findFragmentByTag("tos_dialog");
        }

        assertFalse(activity.isFinishing());
        // The seed user accepted terms version 1; the app's tos_version is higher.
        assertNotNull(terms);
        assertEquals("Ann Lee", PreferenceStore.getFullName());
    }

    /** The date-picker FAB of the Moments tab shows only once the tab has moments to pick from. */
    @Test
    public void fabShowsOnlyOnceMomentsAreStored() throws Exception {
        // The account is added locally with no backend sign-in, so the launcher does not send the
        // user to the intro as in the first-run case.
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ann@example.com", "com.lanmetia.main"), "pw", null);
        // Clearing the repository keeps the first GONE check from depending on moments saved by
        // earlier tests.
        RepositoryProvider.getTimelineRepository().clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View fab = activity.findViewById(R.id.fab);
        // A fixed 20 rounds, about 200 ms of sleep plus idling, instead of a condition. The check
        // is that the FAB stays hidden, so there is no event to wait for.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(View.GONE, fab.getVisibility());

        TimelineEntry moment = Moment.create("m-new");
        moment.setStartTimestamp(new DateTime(2016, 3, 1, 10, 0));
        moment.setEndTimestamp(new DateTime(2016, 3, 1, 11, 0));
        moment.setUpdated(new Date());
        moment.setOwnerUuid("owner");
        moment.setCaption("");
        RepositoryProvider.getTimelineRepository().saveAll(Collections.singletonList(moment));
        // The broadcast is sent only after saveAll, so the change is signalled once the moment is
        // already stored.
        BroadcastSender.sendDatabaseModification();
        // Up to 100 rounds, about one second of sleep; the loop stops early once the FAB is
        // visible.
        for (int i = 0; i < 100 && fab.getVisibility() != View.VISIBLE; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
