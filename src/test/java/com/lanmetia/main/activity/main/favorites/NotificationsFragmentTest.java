/*
 * Uses one device account whose auth token is switched between two users. The test starts the
 * backend, logs in as the second user to post a comment on "m-lake", then swaps in the owner's
 * token. MainActivity opens on tab 3, the notifications list. The test checks the single row's
 * text, taps it and finds the CommentActivity intent with its extras. It then selects tab 0 and
 * waits until the server reports the notification as seen and the row's seen indicator is hidden.
 */
package com.lanmetia.main.activity.main.favorites;

import static com.lanmetia.main.SignIn.await;
import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.comment.CommentActivity;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.AccessToken;
import com.lanmetia.main.api.model.ItemList;
import com.lanmetia.main.model.ActivityEvent;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Bo comments on Ann's moment; Ann's notifications tab lists it, a tap opens the comments, leaving the tab marks it seen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void listsOpensTargetAndMarksSeen() throws Exception {
        // Starts the backend explicitly and points the API endpoint at the address it returns,
        // since this test does not go through SignIn.
        AppSettings.setApiEndpoint(BackendServer.start());
        Account account = new Account("ann@example.com", "com.lanmetia.main");
        AccountManager accounts = AccountManager.get(NarrativeApplication.getInstance());
        // The account name stays the same throughout; only the token stored under the account type
        // decides which user the requests act as.
        accounts.addAccountExplicitly(account, "", null);
        // This is the commenting user's token, so postComment is sent as that user.
        accounts.setAuthToken(account, "com.lanmetia.main", logIn("bo@example.com", "bopass12"));
        RequestFuture<Object> comment = RequestFuture.newFuture();
        new RequestFactory().postComment(Moment.create("m-lake"), "Great spot", comment, comment);
        await(comment);
        // Switched back before the activity is built, so the screen loads the moment owner's
        // notifications.
        accounts.setAuthToken(account, "com.lanmetia.main", logIn("ann@example.com", "annpass1"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.action_bar_tabs);
        tabs.getTabAt(3).select();
        NotificationsFragment notifications = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationsFragment) {
                notifications = (NotificationsFragment) fragment;
            }
        }
        final RecyclerView list = (RecyclerView) notifications.getView().findViewById(R.id.recyclerview);
        // Exactly one row is expected: the single comment posted above.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.notification_text)).getText().toString()
                .startsWith("Bo Berg commented on your moment."));

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Skips other intents started by the tap until CommentActivity is found; if there is none,
        // opened ends as null.
        while (opened != null && !CommentActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("m-lake", ((TimelineEntry) opened.getSerializableExtra("incomplete_timeline_entry")).getId());
        assertEquals("notifications", opened.getStringExtra("started_from"));

        tabs.getTabAt(0).select();
        // Each check sends a new notifications request and reads whether the first item is marked
        // seen.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                RequestFuture<ItemList> page = RequestFuture.newFuture();
                new RequestFactory().getNotifications(null, page, page);
                await(page);
                return ((ActivityEvent) page.get().getItems().get(0)).isSeen();
            }
        });
        // One more idle so the list can redraw with the seen state before the indicator is read.
        idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.seen_indicator).getVisibility());
    }

    /**
     * Blocks until the login request returns and hands back only the access token string.
     */
    private static String logIn(String email, String password) throws Exception {
        RequestFuture<AccessToken> login = RequestFuture.newFuture();
        new RequestFactory().logIn(email, password, login, login);
        return await(login).getAccessToken();
    }
}
