/*
 * Drives the login screen under Robolectric against a local backend started before each test and
 * stopped after it, checking what a right password, a wrong password, an add started through
 * AccountManager, a keyboard Next action and a second account each lead to. Most tests fill the
 * email and password fields and click the first menu item to submit. They then poll by idling the
 * main looper and sleeping 10 ms, up to 1000 rounds, until a result shows, because the login
 * answer arrives asynchronously. The logIn helper builds the activity from createIntent, while the
 * AccountManager tests use the intent returned by AccountAuthenticator.addAccount.
 */
package com.lanmetia.main.authenticator;

import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorActivityTest {

    @Before
    public void setUp() throws Exception {
        // BackendServer.start returns the endpoint that the app's requests must use, so it is set
        // in AppSettings before any activity is built.
        AppSettings.setApiEndpoint(BackendServer.start());
    }

    @After
    public void tearDown() {
        // Stopping after every test lets the next setUp start the server again.
        BackendServer.stop();
    }

    @Test
    public void rightPasswordAddsTheAccountWithItsTokenAndOpensMain() throws Exception {
        AuthenticatorActivity activity = logIn("ann@example.com", "annpass1");

        Intent next = null;
        // The loop bounds the wait to about ten seconds; if no activity starts in that time, next
        // stays null and the test fails on the following line.
        for (int i = 0; i < 1000 && next == null; i++) {
            idle();
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
        }
        // Only a successful login starts MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Account account = AccountUtils.getAccount();
        assertEquals("ann@example.com", account.name);
        // Checks only that a token is stored under the account type, not its value.
        assertNotNull(AccountManager.get(RuntimeEnvironment.getApplication()).peekAuthToken(account, "com.lanmetia.main"));
        // The user uuid stored after login must match the one the test backend returns for this
        // user.
        assertEquals("u-ann", PreferenceStore.getUuid());
        // The login screen closes itself once MainActivity is started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndAddsNoAccount() throws Exception {
        AuthenticatorActivity activity = logIn("ann@example.com", "wrongpass");

        TextView error = (TextView) activity.findViewById(R.id.login_error_text);
        // The view is looked up once and its visibility polled; the error text becomes visible
        // only when the failed answer arrives.
        for (int i = 0; i < 1000 && error.getVisibility() != View.VISIBLE; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.login_error), error.getText().toString());
        // A failed login adds no account, starts nothing and leaves the screen open so the user
        // can try again.
        assertFalse(AccountUtils.hasAccount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addAccountThroughTheAuthenticatorAnswersAccountManager() throws Exception {
        // A one-element array lets the anonymous stub store the result, because locals captured by
        // an inner class must be effectively final.
        final Bundle[] answer = new Bundle[1];
        AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) { answer[0] = value; }
            public void onRequestContinued() { }
            // onError stores an empty bundle so the wait loop ends; the name checks then fail on
            // null values instead of waiting out the full timeout.
            public void onError(int code, String message) { answer[0] = new Bundle(); }
        });
        // addAccount answers with a bundle whose KEY_INTENT opens AuthenticatorActivity carrying
        // this response, so the activity can report back to AccountManager.
        Intent intent = new AccountAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(response, "com.lanmetia.main", "com.lanmetia.main", null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.email)).setText("bo@example.com");
        ((TextView) activity.findViewById(R.id.password)).setText("bopass12");
        // The first menu item is the submit action, as in logIn.
        assertTrue(shadowOf(activity).clickMenuItem(0));

        for (int i = 0; i < 1000 && answer[0] == null; i++) {
            idle();
            Thread.sleep(10);
        }
        // The response bundle names the new account and its type, as AccountManager expects from
        // an add.
        assertEquals("bo@example.com", answer[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("com.lanmetia.main", answer[0].getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals("bo@example.com", AccountUtils.getAccount().name);
        // Started by AccountManager, not by the intro: no MainActivity of its own.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardNextOnThePasswordFieldDoesNotLogIn() {
        // IME_ACTION_NEXT on the password field must only move focus; submitting would add the
        // "logging_in" fragment, which is checked after idling.
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class,
                AuthenticatorActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        ((TextView) activity.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("logging_in"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addingASecondAccountAnswersAccountManagerWithACancel() {
        // An account of this type already exists before the add flow starts.
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ann@example.com", "com.lanmetia.main"), "pw", null);
        final int[] error = new int[1];
        AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) { }
            public void onRequestContinued() { }
            public void onError(int code, String message) { error[0] = code; }
        });
        Intent intent = new AccountAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(response, "com.lanmetia.main", "com.lanmetia.main", null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        // With an account already present, the activity finishes during setup and answers the
        // response with ERROR_CODE_CANCELED, without showing the form.
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(AccountManager.ERROR_CODE_CANCELED, error[0]);
    }

    /**
     * Builds the login screen from createIntent, fills both fields and submits; callers do their
     * own waiting for the result.
     */
    private static AuthenticatorActivity logIn(String email, String password) {
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class,
                AuthenticatorActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        ((TextView) activity.findViewById(R.id.email)).setText(email);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        assertTrue(shadowOf(activity).clickMenuItem(0));
        return activity;
    }
}
