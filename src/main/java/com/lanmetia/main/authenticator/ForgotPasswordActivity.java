/*
 * Password reset screen. It prefills the email passed as "possible_email" and suggests device
 * accounts whose names look like email addresses. The reset request is sent when the "Send" menu
 * item is pressed. The request runs asynchronously through RequestFactory: success shows a toast
 * and closes the screen, while a failure shows a toast and leaves the screen open for another try.
 * finish is overridden so that closing through it, on success, from the up button or through the
 * default back handling, plays the closing animation.
 */
package com.lanmetia.main.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.session.SpanFormatter;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends AppCompatActivity {
    private AutoCompleteTextView emailField;
    /**
     * One RequestFactory is created with the activity and used for every reset request it sends.
     */
    private RequestFactory apiClient = new RequestFactory();
    private TextView supportText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.trackOpenedResetPassword();
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Reset Password");

        String possibleEmail = getIntent().getStringExtra("possible_email");
        this.setContentView(R.layout.layout_forgot_password);
        emailField = (AutoCompleteTextView) findViewById(R.id.email_edittext);
        supportText = (TextView) findViewById(R.id.forgot_password_support_text);

        if (null != possibleEmail) {
            emailField.setText(possibleEmail);
            // The cursor goes after the prefilled text, for example to index 13 for a 13-character
            // address, so typing continues at the end.
            emailField.setSelection(possibleEmail.length());
        }

        // Tapping anywhere on the support text opens the support page in a browser, not just a
        // particular span of it.
        supportText.setText(SpanFormatter.buildCareContactText());
        supportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.lifeclip.example/")));
            }
        });

        loadAccountEmails();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 0, Menu.NONE, "Send"),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Item id 0 matches the "Send" item added in onCreateOptionsMenu.
                sendResetRequest();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void sendResetRequest() {
        AnalyticsTracker.trackLostPassword();
        try {
            // The email is trimmed so surrounding spaces don't reach the server; nothing here
            // checks its format before sending.
            apiClient.requestPasswordReset(emailField.getText().toString().trim(), new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer statusCode) {
                    Toast.makeText(getApplicationContext(), R.string.password_reset_requested,
                            Toast.LENGTH_SHORT).show();

                    // The screen closes only after success, so the typed address stays in place if
                    // the request fails.
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // ServerError errors show the server message and are not logged. All other errors show
                    // the generic failure message and are logged.
                    if (error instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), R.string.something_wrong_with_server,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.reset_password_failed,
                                Toast.LENGTH_SHORT).show();

                        timber.log.Timber.e(error, "Failed to reset password");
                    }
                }
            });
        } catch (UnsupportedEncodingException e1) {
            // requestPasswordReset throwing UnsupportedEncodingException is reported to the user as a
            // wrong email format.
            Toast.makeText(getApplicationContext(), R.string.wrong_email_format,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Helper for autocompleting email address
     */
    public void loadAccountEmails() {
        // Only account names matching the platform email pattern are kept, and the HashSet keeps
        // an address once even when it appears under several account types.
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
        HashSet<String> accountSet = new HashSet<>();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                accountSet.add(account.name);
            }
        }

        // HashSet order is undefined, so the order of the suggestions can vary.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                accountSet.toArray(new String[accountSet.size()]));
        emailField.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        // The animation is set after super.finish so it replaces the default exit transition.
        overridePendingTransition(R.anim.anim_window_close_in, R.anim.anim_window_close_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // consume the menu key
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true marks the menu key as handled so it never reaches the default
            // handling; every other key goes to super.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
