/*
 * Checks the two link-sharing buttons of ShareToPublicActivity for one moment. shareVia builds the
 * activity, clicks a button and waits until an activity start is recorded. It then confirms
 * through a fresh server read that the moment became public and returns the started intent.
 * serverEntry re-reads the moment on every call, so the short URL compared is the one the server
 * holds after sharing.
 */
package com.lanmetia.main.activity.create_public_moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Ann shares the link of her private moment to Facebook and to other apps; the moment becomes public. */
@RunWith(RobolectricTestRunner.class)
public class ShareToFacebookTest {

    @Before
    public void logIn() throws Exception {
        SignIn.asAnn();
        PreferenceStore.setUuid("u-ann");
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void facebookOpensTheSharerWithTheShortUrlOrSendsItToTheFacebookApp() throws Exception {
        Intent started = shareVia(R.id.button_share_to_facebook);
        // Read after sharing, so the compared value is the short URL the server has once the
        // moment is public.
        String shortUrl = serverEntry().getShortUrl();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + shortUrl, started.getDataString());

        // Adding a package with this name to the shadow package manager is what turns the second
        // click from a browser view intent into a send intent addressed to that app.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.findViewById(R.id.button_share_to_facebook).performClick();
        // shareVia already took the first click's intent off the queue, so this returns the one
        // from the second click.
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("com.facebook.katana", started.getPackage());
        assertEquals(shortUrl, started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void otherAppsGetAChooserWithTheShortUrl() throws Exception {
        Intent started = shareVia(R.id.button_share_to_other);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser carries the actual send intent under EXTRA_INTENT.
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(serverEntry().getShortUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Assigned by shareVia and read by the first test for its package manager and second click.
     * JUnit creates a new test instance per test method, so it does not carry between tests.
     */
    private ShareToPublicActivity activity;

    private Intent shareVia(int button) throws Exception {
        activity = Robolectric.buildActivity(ShareToPublicActivity.class,
                ShareToPublicActivity.createIntent(NarrativeApplication.getInstance(), serverEntry(), false, "moment")).setup().get();
        activity.findViewById(button).performClick();
        SignIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so the getNextStartedActivity below still returns
                // it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertTrue(serverEntry().isPublic());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static TimelineEntry serverEntry() throws Exception {
        RequestFuture<Moment> future = RequestFuture.newFuture();
        // The moment is loaded through getMomentCoverPhotos, and its timeline entry is taken from
        // the result.
        new RequestFactory().getMomentCoverPhotos("m-cafe", future, future);
        return SignIn.await(future).getTimelineEntry();
    }
}
