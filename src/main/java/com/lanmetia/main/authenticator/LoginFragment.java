/*
 * Headless fragment that logs in and loads the user profile for its host activity. A successful
 * logIn adds an account with the access token as its auth token, then getUser("me") fetches the
 * profile. The profile is saved and reported as a success; if that fetch fails, the account is
 * removed again before the error is reported. The fragment retains its instance across
 * configuration changes. The fetched user also goes into instance state, so a recreated fragment
 * reports the stored user instead of logging in a second time.
 */
package com.lanmetia.main.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.AccessToken;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.preferences.PreferenceStore;

public class LoginFragment extends Fragment {

    /**
     * Implemented by the host activity; onAttach casts the context to this interface.
     */
    public interface LoginFragmentListener {
        void onLoginError(VolleyError error);

        void onLoginSuccess(@NonNull User user);
    }

    public static LoginFragment newInstance(String email, String password) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("arg_email", email);
        args.putString("arg_password", password);
        fragment.setArguments(args);
        return fragment;
    }

    private RequestFactory apiClient;
    private AccountManager accountManager;

    private LoginFragmentListener listener;
    private String email;
    private String password;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps pending requests and fields across activity rotation, and
        // onCreate isn't rerun for a retained fragment.
        setRetainInstance(true);

        apiClient = new RequestFactory();
        accountManager = AccountManager.get(getContext());
        email = getArguments().getString("arg_email");
        password = getArguments().getString("arg_password");

        // A network login starts only when no user was saved; with a saved user, onActivityCreated
        // reports it instead.
        if (!hasSavedUser(savedInstanceState)) {
            login();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs once the host activity exists, after onAttach has set listener, so
        // notifySuccess has someone to call.
        if (hasSavedUser(savedInstanceState)) {
            user = (User) savedInstanceState.getSerializable("state_user");
            notifySuccess(user);
        }
    }

    private boolean hasSavedUser(@Nullable Bundle savedInstanceState) {
        return (savedInstanceState != null && savedInstanceState.getSerializable("state_user") != null);
    }

    private void login() {
        apiClient.logIn(email, password, new Response.Listener<AccessToken>() {
            @Override
            public void onResponse(AccessToken accessToken) {
                // The account is named after the login email.
                Account account = createAccount(email, accessToken.getAccessToken());

                fetchUserProfile(account);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError(error);
            }
        }).setTag(this);
    }

    private Account createAccount(String email, String accessToken) {
        final Account account = new Account(email, "com.lanmetia.main");
        // The password is empty; the access token goes in as the "com.lanmetia.main" token type
        // that AccountAuthenticator accepts.
        accountManager.addAccountExplicitly(account, "", null);
        accountManager.setAuthToken(account, "com.lanmetia.main", accessToken);
        return account;
    }

    private void fetchUserProfile(@NonNull final Account account) {
        apiClient.getUser("me", new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                PreferenceStore.saveProfile(user);
                LoginFragment.this.user = user;
                notifySuccess(user);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // clean up stored credentials in account
                accountManager.removeAccount(account, null, null);
                notifyError(error);
            }
        }).setTag(this);
    }

    private void notifyError(VolleyError error) {
        listener.onLoginError(error);
    }

    private void notifySuccess(@NonNull User user) {
        listener.onLoginSuccess(user);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // user stays null until the profile arrives; saving null makes hasSavedUser false after a
        // restore, so the login starts again.
        outState.putSerializable("state_user", user);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement LoginFragmentListener fails here with a
        // ClassCastException.
        listener = (LoginFragmentListener) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling by tag stops any pending login or profile request; listener is cleared
        // afterwards so the fragment no longer refers to the activity.
        apiClient.cancelAll(this);
        apiClient = null;

        listener = null;
    }
}
