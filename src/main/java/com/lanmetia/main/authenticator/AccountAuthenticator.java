/*
 * Plugs the app's account type into the platform AccountManager. Adding an account and requesting
 * an auth token both answer with a KEY_INTENT bundle that opens AuthenticatorActivity. That intent
 * carries the caller's response object so the activity can report back, and no stored token is
 * ever returned from here. Token requests for any type other than "com.lanmetia.main" get an error
 * bundle instead. The remaining operations return null, report no features or throw.
 */
package com.lanmetia.main.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A custom authenticator. Adding an account or requesting an auth token leads to
 * AuthenticatorActivity.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, AuthenticatorActivity.class);
        // The response travels inside the intent so AuthenticatorActivity can deliver the result
        // to whoever called AccountManager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        final Bundle result = new Bundle();

        // If the caller requested an authToken type we don't support, then return an error
        if (!authTokenType.equals("com.lanmetia.main")) {
            final Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "Invalid authTokenType");
            return bundle;
        }

        // Even for the supported type, the caller receives a login intent rather than a token, so
        // every getAuthToken call ends either in AuthenticatorActivity or in the error bundle
        // above.
        result.putParcelable(AccountManager.KEY_INTENT, createAuthenticatorIntent(response));
        return result;
    }

    /**
     * Builds the same intent that addAccount builds inline; being public, it can also be called
     * from outside this class.
     */
    public Intent createAuthenticatorIntent(AccountAuthenticatorResponse response) {
        Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        // No features are supported, so always answer false (no).
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return null;
    }
}
