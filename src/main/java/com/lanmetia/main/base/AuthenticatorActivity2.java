/*
 * Base activity for an account-manager sign-in flow. onCreate picks up the
 * AccountAuthenticatorResponse from the launching intent, and finish reports back to it once.
 * Subclasses call returnAccount with the signed-in user, which stores the account name and type
 * both as the reply bundle and as the activity result, and then call finish to deliver them. If an
 * account already exists, the activity closes at once and the caller gets a cancel error.
 */
package com.lanmetia.main.base;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lanmetia.main.R;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.session.AccountUtils;

public abstract class AuthenticatorActivity2 extends AppCompatActivity {

    /**
     * Null when the activity was not started with a response extra; finish clears it after
     * replying, so a second finish sends nothing.
     */
    private AccountAuthenticatorResponse response = null;
    /**
     * Set by returnAccount; if it is still null when finish runs, the response is told the request
     * was canceled.
     */
    private Bundle result = null;

    public final void setResultData(Bundle result) {
        this.result = result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

        // Close if an account already exists
        if (AccountUtils.hasAccount()) {
            Toast.makeText(this, R.string.account_already_exists, Toast.LENGTH_LONG).show();
            // result is still null here, so finish sends ERROR_CODE_CANCELED, and
            // onRequestContinued is never called on this path.
            finish();
            return;
        }

        if (response != null) {
            response.onRequestContinued();
        }
    }

    @Override
    public void finish() {
        if (response != null) {
            // Send the result bundle back if set, otherwise send an error.
            if (result != null) {
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            response = null;
        }
        super.finish();
    }


    /**
     * Does not finish the activity; the caller must call finish afterwards for the response to
     * receive the bundle.
     */
    public static void returnAccount(AuthenticatorActivity2 authActivity, User user) {
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, user.getEmail());
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.lanmetia.main");
        authActivity.setResultData(intent.getExtras());
        authActivity.setResult(RESULT_OK, intent);
    }
}
