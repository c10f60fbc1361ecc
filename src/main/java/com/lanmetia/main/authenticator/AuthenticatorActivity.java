/*
 * Login screen for the account authenticator. login() runs from the keyboard's done, search or
 * enter action or from the "Log in" menu item. It shows a loading dialog and adds a headless
 * LoginFragment that does the network work. LoginFragment reports back through onLoginSuccess,
 * which may start MainActivity, hands the user to AuthenticatorActivity2.returnAccount and closes,
 * or through onLoginError, which shows a timeout or credentials message. The loading dialog is
 * looked up again by its "logging_in" tag so that either callback can dismiss it.
 */
package com.lanmetia.main.authenticator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.base.AuthenticatorActivity2;
import com.lanmetia.main.dialog.LoadingDialog;
import com.lanmetia.main.session.AccountUtils;
import com.lanmetia.main.session.KeyboardUtils;
import com.lanmetia.main.storage.RepositoryProvider;

/**
 * The activity has to implement LoginFragment.LoginFragmentListener because LoginFragment casts
 * its context to that interface in onAttach.
 */
public class AuthenticatorActivity extends AuthenticatorActivity2 implements LoginFragment.LoginFragmentListener {

    /**
     * Whether MainActivity is started after a successful login.
     */
    private boolean startMainOnSuccess;

    private TextView loginErrorText;
    private TextView forgotPasswordLink;
    private AutoCompleteTextView emailField;
    private AutoCompleteTextView passwordField;

    /**
     * Callers choose whether a successful login also opens MainActivity. onCreate reads the flag
     * back with false as the default, so intents built by AccountAuthenticator, which lack the
     * extra, only return the account.
     */
    public static Intent createIntent(Context context, boolean startMainOnSuccess) {
        return new Intent(context, AuthenticatorActivity.class)
                .putExtra("start_main_on_success", startMainOnSuccess);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.layout_login);

        AnalyticsTracker.trackOpenedLogin();

        startMainOnSuccess = getIntent().getBooleanExtra("start_main_on_success", false);
        emailField = (AutoCompleteTextView) findViewById(R.id.email);
        passwordField = (AutoCompleteTextView) findViewById(R.id.password);
        loginErrorText = (TextView) findViewById(R.id.login_error_text);
        forgotPasswordLink = (TextView) findViewById(R.id.forgot_password);

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // keyEvent is null for IME actions, so it is null-checked before use; any other
                // action returns false, leaving it to the default handling.
                if (id == EditorInfo.IME_ACTION_SEARCH || id == EditorInfo.IME_ACTION_DONE ||
                        (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    login();
                    return true;
                }
                return false;
            }
        });

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgotPasswordIntent = new Intent(AuthenticatorActivity.this, ForgotPasswordActivity.class);
                // Whatever was typed is passed on trimmed so the reset screen can prefill it.
                forgotPasswordIntent.putExtra("possible_email", emailField.getText().toString().trim());
                startActivity(forgotPasswordIntent);
                overridePendingTransition(R.anim.anim_window_in_from_right, R.anim.anim_window_out_to_left);
            }
        });

        // Stored repositories are cleared every time this screen is created, before any login is
        // attempted.
        RepositoryProvider.clearAll();

        emailField.setAdapter(AccountUtils.getEmailAdapter(this));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Welcome Back");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the value onOptionsItemSelected matches to start a login.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 0, Menu.NONE, "Log in"),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                login();
                break;
            // The action bar's up button closes this screen without logging in.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void login() {
        // The dialog is shown before the request starts and stays up until onLoginSuccess or
        // onLoginError dismisses it.
        showLoggingInDialog();

        LoginFragment loginFragment = LoginFragment.newInstance(
                emailField.getText().toString(),
                passwordField.getText().toString()
        );

        // The fragment has no view; adding it under a tag only starts its request, and because it
        // retains its instance the request outlives a rotation of this activity.
        getSupportFragmentManager()
                .beginTransaction()
                .add(loginFragment, "fragment_login")
                .commit();

        KeyboardUtils.hideKeyboard(this, emailField);
    }

    private void showLoggingInDialog() {
        LoadingDialog.newInstance("Logging in")
                .show(getSupportFragmentManager(), "logging_in");
    }

    private void dismissLoggingInDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("logging_in");
        // Null when no dialog with that tag is attached, in which case there is nothing to
        // dismiss.
        if (dialog != null) {
            ((LoadingDialog) dialog).dismiss();
        }
    }

    @Override
    public void onLoginSuccess(@NonNull User user) {
        // MainActivity is started before finish so the user lands there instead of going back to
        // the previous screen.
        if (startMainOnSuccess) {
            startActivity(new Intent(this, MainActivity.class));
        }

        AnalyticsTracker.trackLogin();
        AuthenticatorActivity2.returnAccount(this, user);
        dismissLoggingInDialog();
        finish();
    }

    @Override
    public void onLoginError(VolleyError error) {
        timber.log.Timber.d(error, "Failed to login");
        dismissLoggingInDialog();

        // TimeoutError and NoConnectionError show the timeout message. Any other error selects the password for
        // retyping and shows the generic login error.
        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
            showError(R.string.login_timeout);
        } else {
            // Selecting the whole password lets the next keystrokes replace it.
            passwordField.selectAll();
            showError(R.string.login_error);
        }
    }

    public void showError(@StringRes int textResId) {
        // The error text is only ever made visible in this class, never hidden, so it stays shown
        // until the screen closes.
        loginErrorText.setText(textResId);
        loginErrorText.setVisibility(View.VISIBLE);
    }
}
