package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.AccessToken;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api.model.CommentList;
import com.lanmetia.main.api.model.FeedPage;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's own requests (RequestFactory over its Volley queue) against the backend stand-in: a new
 * account signs up, logs in, reads the public timeline, likes a moment, comments on it, and reads
 * the moment back changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendServerTest.ApiOnlyApplication.class)
public class BackendServerTest {

    /** The API layer needs only the application instance and Joda's zones. */
    public static class ApiOnlyApplication extends NarrativeApplication {
        @Override
        public void onCreate() {
            net.danlew.android.joda.JodaTimeAndroid.init(this);
        }
    }

    private Object result;
    private VolleyError error;

    @Before
    public void setUp() throws Exception {
        AppSettings.setApiEndpoint(BackendServer.start());
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void newAccountLikesAndCommentsOnAPublicMoment() throws Exception {
        RequestFactory api = new RequestFactory();
        Bundle fields = new Bundle();
        fields.putString("full_name", "Cy Dale");
        fields.putString("email", "cy@example.com");
        fields.putString("password", "cypass12");
        fields.putInt("birth_year", 1990);
        fields.putString("gender", "M");
        fields.putInt("tos_version_accepted", 1);
        fields.putString("country", "US");
        api.requestBundle(fields, listener(), errorListener());
        assertTrue(((String) await()).contains("cy@example.com"));

        api.requestStringPair("cy@example.com", "wrong-pass", listener(), errorListener());
        assertEquals(400, awaitError().networkResponse.statusCode);
        api.requestStringPair("cy@example.com", "cypass12", listener(), errorListener());
        String token = ((AccessToken) await()).getAccessToken();
        AccountManager accountManager = AccountManager.get(NarrativeApplication.getInstance());
        Account account = new Account("cy@example.com", "com.lanmetia.main");
        accountManager.addAccountExplicitly(account, "", null);
        accountManager.setAuthToken(account, "com.lanmetia.main", token);
        api.requestByName("me", listener(), errorListener());
        User me = (User) await();
        assertEquals("Cy Dale", me.getFullName());
        PreferenceStore.setUuid(me.getUuid());

        api.requestPaged(null, 2, listener(), errorListener());
        FeedPage page = (FeedPage) await();
        assertEquals(2, page.getResults().size());
        assertNull(page.getNextCursor());
        // Ann's lake moment, which Bo liked and commented on before
        TimelineEntry moment = page.getResults().get(1);
        int likes = moment.getLikerCount();
        int comments = moment.getCommentCount();

        api.requestRoot(moment, listener(), errorListener());
        assertEquals(likes + 1, (int) ((TimelineEntry) await()).getLikerCount());
        api.requestItemByKey(moment, "Lovely hill", listener(), errorListener());
        assertEquals("Lovely hill", ((Comment) await()).getText());

        api.requestByItem(moment, listener(), errorListener());
        TimelineEntry changed = (TimelineEntry) await();
        assertEquals(likes + 1, (int) changed.getLikerCount());
        assertEquals(comments + 1, changed.getCommentCount());
        // the card shows the own like and the newest comment first
        assertTrue(changed.isLikedByCurrentUser());
        assertEquals("Lovely hill", ((Comment) changed.getLatestComments().get(0)).getText());
        api.requestCollection(moment, listener(), errorListener());
        CommentList list = (CommentList) await();
        Comment last = (Comment) list.getComments().get(list.getComments().size() - 1);
        assertEquals("Lovely hill", last.getText());
        assertEquals("Cy Dale", last.getUser().getFullName());
    }

    private Response.Listener listener() {
        return new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                result = response;
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error = volleyError;
            }
        };
    }

    /** Volley answers on the main looper, so it is run until a listener has been called. */
    private void deliver() throws InterruptedException {
        result = null;
        error = null;
        for (int i = 0; i < 1000 && result == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Object await() throws InterruptedException {
        deliver();
        if (error != null) {
            throw new AssertionError(error);
        }
        assertNotNull("no answer delivered", result);
        return result;
    }

    private VolleyError awaitError() throws InterruptedException {
        deliver();
        assertNotNull("no error delivered", error);
        return error;
    }
}
