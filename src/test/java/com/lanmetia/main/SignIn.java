/*
 * Helpers for tests that need a signed-in user. as starts the backend server, points the app's
 * endpoint at it, logs in through RequestFactory, and stores the returned token on a new account
 * in AccountManager. The await overloads poll by running the main looper between short sleeps.
 * This is because Volley's default response delivery posts to the main looper, which runs here
 * only when the test idles it.
 */
package com.lanmetia.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.AccessToken;
import com.lanmetia.main.preferences.AppSettings;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Test support: starts the backend stand-in, points api_endpoint at it and signs a seed user in the way
 * LoginFragment does (token from the server, account with that token); waits on the main looper.
 */
public final class SignIn {

    /**
     * The private constructor leaves the class as a holder of static helpers.
     */
    private SignIn() {
    }

    /** Signs Ann in and returns her access token. */
    public static String asAnn() throws Exception {
        return as("ann@example.com", "annpass1");
    }

    public static String as(String email, String password) throws Exception {
        // The endpoint is set before the login request is made, so the request goes to the server
        // just started.
        AppSettings.setApiEndpoint(BackendServer.start());
        RequestFuture<AccessToken> login = RequestFuture.newFuture();
        // The future serves as both the success and the error listener, so a failed login also
        // completes it, and get() then throws an ExecutionException.
        new RequestFactory().logIn(email, password, login, login);
        String token = await(login).getAccessToken();
        // The account type string is also used as the auth token type in the setAuthToken call.
        Account account = new Account(email, "com.lanmetia.main");
        AccountManager accounts = AccountManager.get(NarrativeApplication.getInstance());
        accounts.addAccountExplicitly(account, "", null);
        accounts.setAuthToken(account, "com.lanmetia.main", token);
        return token;
    }

    public static <T> T await(final RequestFuture<T> future) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return future.isDone();
            }
        });
        // The condition overload has already asserted isDone(), so get() returns or throws at once
        // instead of blocking.
        return future.get();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Runs up to 1000 rounds of idling plus a 10 ms sleep, about 10 seconds of real time. The
        // sleep gives background threads time to finish network work.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that turns true in the last
        // round still passes, and one that never does fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    public static void idle() {
        // Runs the tasks that are due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
