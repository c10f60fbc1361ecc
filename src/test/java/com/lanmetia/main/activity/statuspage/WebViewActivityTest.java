/*
 * Checks that the Customer Care row in SettingsActivity opens WebViewActivity, and that the page
 * then loads the care URL into its WebView. The test builds its session by hand: it points the API
 * at a freshly started backend and adds an account, then builds the settings screen. The captured
 * start intent is replayed into a second, real activity.
 */
package com.lanmetia.main.activity.statuspage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.settings.SettingsActivity;
import com.lanmetia.main.preferences.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** With no Custom Tabs browser installed, Settings' Customer Care opens the help site in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void customerCareFallsBackToWebView() throws Exception {
        // Points API calls at the backend started here; this must come before the settings screen
        // is built.
        AppSettings.setApiEndpoint(BackendServer.start());
        // Adds an account of the app's account type with an empty password and no extras.
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ann@example.com", "com.lanmetia.main"), "", null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();

        ViewGroup cells = (ViewGroup) settings.findViewById(R.id.settings_container);
        // Clicks every row titled Customer Care; the loop does not stop at the first match.
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView title = (TextView) cells.getChildAt(i).findViewById(R.id.title);
            if (title != null && "Customer Care".contentEquals(title.getText())) {
                cells.getChildAt(i).performClick();
            }
        }
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent is replayed into a real WebViewActivity, so its own handling of the
        // extras decides what loads.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // The shadow records the last loaded URL as text, so the Uri is compared through toString.
        assertEquals(WebViewActivity.CARE_URI.toString(), shadowOf(webView).getLastLoadedUrl());
    }
}
