/*
 * Walks CreateAccountActivity through its two pages. secondPage fills the profile page and presses
 * menu item 0 to reach the email page, after which each test fills in the email fields. Two tests
 * send the form to a BackendServer started per test and poll with SignIn.idle plus a 10 ms sleep
 * until either the next activity starts or the error view appears. The third test reads the create
 * item's enabled state through a throwaway RoboMenu to show how email matching treats case and
 * surrounding spaces.
 */
package com.lanmetia.main.activity.create_account;

import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.session.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void signsUpLogsInAddsTheAccountAndOpensMoments() throws Exception {
        // The endpoint points at the fresh server before the activity is built, so its sign-up
        // requests go there.
        AppSettings.setApiEndpoint(BackendServer.start());
        CreateAccountActivity activity = secondPage();
        ((EditText) activity.findViewById(R.id.email)).setText("cy@example.com");
        ((EditText) activity.findViewById(R.id.email_repeat)).setText(" CY@example.com ");
        ((EditText) activity.findViewById(R.id.password)).setText("cypass12");
        // No account exists beforehand, so the hasAccount check after polling can only be
        // satisfied by this sign-up.
        assertFalse(AccountUtils.hasAccount());
        assertTrue(shadowOf(activity).clickMenuItem(0));

        Intent next = null;
        // Up to 1000 rounds of idle plus 10 ms sleep, about 10 s plus idle time. If no activity
        // starts, next stays null and the component check fails.
        for (int i = 0; i < 1000 && next == null; i++) {
            idle();
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountUtils.hasAccount());
        assertEquals("cy@example.com", AccountUtils.getAccount().name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrMismatchedEmailKeepsCreateDisabled() {
        CreateAccountActivity activity = secondPage();
        ((EditText) activity.findViewById(R.id.password)).setText("cypass12");
        // A password alone, with both email fields empty, keeps the item disabled.
        assertFalse(createEnabled(activity));
        ((EditText) activity.findViewById(R.id.email)).setText("cy@example.com");
        ((EditText) activity.findViewById(R.id.email_repeat)).setText("cy@example.org");
        // The two addresses differ in domain, so the item stays disabled.
        assertFalse(createEnabled(activity));
        ((EditText) activity.findViewById(R.id.email_repeat)).setText("Cy@Example.com ");
        // Differences only in letter case and a trailing space are accepted, so the item becomes
        // enabled.
        assertTrue(createEnabled(activity));
    }

    @Test
    public void serverFieldErrorIsShownAtItsField() throws Exception {
        AppSettings.setApiEndpoint(BackendServer.start());
        CreateAccountActivity activity = secondPage();
        ((EditText) activity.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.email_repeat)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.password)).setText("cypass12");
        assertTrue(shadowOf(activity).clickMenuItem(0));

        TextView error = (TextView) activity.findViewById(R.id.signup_error_text);
        for (int i = 0; i < 1000 && error.getVisibility() != View.VISIBLE; i++) {
            idle();
            Thread.sleep(10);
        }
        // The server's message lands in the error view and focus moves to the email field. No
        // account is added, and the activity stays open.
        assertEquals("A user with that email already exists.", error.getText().toString());
        assertTrue(activity.findViewById(R.id.email).hasFocus());
        assertFalse(AccountUtils.hasAccount());
        assertFalse(activity.isFinishing());
    }

    /** Fills in the first page and moves on to the email page. */
    private static CreateAccountActivity secondPage() {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.first_name)).setText("Cy");
        ((EditText) activity.findViewById(R.id.last_name)).setText("Dahl");
        ((Spinner) activity.findViewById(R.id.country_spinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.birth_year_spinner)).setSelection(1);
        ((RadioButton) activity.findViewById(R.id.gender_other)).setChecked(true);
        // Lets work posted by the text and selection changes run before the menu click reads the
        // page's state.
        idle();
        // NEXT and CREATE are both item 0; the page tells them apart.
        assertTrue(shadowOf(activity).clickMenuItem(0));
        return activity;
    }

    /**
     * The activity fills a fresh menu, so item 0's enabled flag reflects what the current page
     * decides now, independent of any menu already shown.
     */
    private static boolean createEnabled(CreateAccountActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.getItem(0).isEnabled();
    }
}
