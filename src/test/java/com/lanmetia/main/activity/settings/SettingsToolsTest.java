/*
 * Drives SettingsActivity under Robolectric to check two Tools rows, Service Status and Terms of
 * service. Each test builds a fresh activity with open() and finds a row by its title text with
 * cell(). The terms checks use subtitled(), which waits until the row's subtitle, filled in after
 * start, matches. The Service Status test clicks the same activity twice: first with no resolvable
 * browser, then after registering one in the shadow package manager. The order of those steps is
 * what separates the two outcomes.
 */
package com.lanmetia.main.activity.settings;

import static com.lanmetia.main.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.statuspage.WebViewActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.session.RawResourceReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Settings' Tools: Service Status (WebViewActivity, then a Custom Tabs browser) and the terms text. */
@RunWith(RobolectricTestRunner.class)
public class SettingsToolsTest {

    @Before
    public void signIn() throws Exception {
        // Each test starts signed in, before any activity is built.
        SignIn.asAnn();
    }

    @After
    public void tearDown() {
        // Stops the backend after each test so no server outlives it.
        BackendServer.stop();
    }

    @Test
    public void serviceStatusOpensWebViewWithoutABrowserAndCustomTabsWithOne() throws Exception {
        SettingsActivity activity = open();
        // Nothing is registered in the package manager yet, so this click must fall back to the
        // in-app WebViewActivity.
        cell(activity, "Service Status").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The URL travels as a parcelable extra named url, so it is compared as the Uri object,
        // not as a string.
        assertEquals(WebViewActivity.STATUS_URI, next.getParcelableExtra("url"));

        // A browser needs two resolve entries: an activity answering ACTION_VIEW for a web URL,
        // and a service answering the Custom Tabs action. Both name com.browser, the package the
        // launch is later expected to target.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "com.browser";
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Registered on this activity's package manager only after the first click, so only the
        // second click can see a browser.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        packages.addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.browser"), tabs);
        // Same activity and same row; the only change is the registered browser, so a different
        // launch shows the check is made on each click.
        cell(activity, "Service Status").performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(WebViewActivity.STATUS_URI, next.getData());
        assertEquals("com.browser", next.getPackage());
        // The session extra marks the view intent as a Custom Tabs launch rather than a plain
        // browser one.
        assertTrue(next.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void termsShowTheRawTextOnlyOnceTheCurrentVersionIsAccepted() throws Exception {
        // Right after sign-in the current terms version is not accepted, so the row shows the
        // warning subtitle and has no click listener.
        View terms = subtitled(open(), "Latest version not accepted. This should not happen, please contact support");
        assertFalse(terms.hasOnClickListeners());

        RequestFuture<Object> accept = RequestFuture.newFuture();
        // Accepts exactly the version held in the tos_version resource. The one future serves as
        // both the success and the error listener, and await blocks on it.
        new RequestFactory().acceptTos(terms.getResources().getInteger(R.integer.tos_version), accept, accept);
        await(accept);
        // A new activity is opened so the row is built from the accepted state.
        subtitled(open(), "Latest version accepted (click to view)").performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        String raw = RawResourceReader.read(R.raw.combined_tos_pp_v2, message.getResources());
        // The dialog shows the raw resource rendered through Html.fromHtml, so the expected text
        // is built the same way and compared as plain strings.
        assertEquals(Html.fromHtml(raw).toString(), message.getText().toString());
    }

    /**
     * setup takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(NarrativeApplication.getInstance())).setup().get();
    }

    /**
     * Returns the Terms of service row once its subtitle equals the given text, polling through
     * SignIn.await because the subtitle changes after the activity starts.
     */
    private static View subtitled(SettingsActivity activity, final String subtitle) throws Exception {
        View cell = cell(activity, "Terms of service");
        final TextView text = (TextView) cell.findViewById(R.id.subtitle);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return subtitle.contentEquals(text.getText());
            }
        });
        return cell;
    }

    /**
     * Scans the direct children of settings_container for one whose title view reads the given
     * text. Rows without a title view are skipped, and only the first match is returned. An
     * unknown title throws an AssertionError carrying that title.
     */
    private static View cell(SettingsActivity activity, String title) {
        ViewGroup cells = (ViewGroup) activity.findViewById(R.id.settings_container);
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView text = (TextView) cells.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                return cells.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }
}
