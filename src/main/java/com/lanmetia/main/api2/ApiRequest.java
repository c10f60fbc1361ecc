/*
 * Base class for the app's JSON API calls made with Volley. Every constructor resolves to one URL
 * and ends in the Uri constructor, which sets the retry policy, logs the call and tags the request
 * with the subclass's simple name, so RequestQueue.cancelAll(tag) can match it. Static helpers
 * build versioned URLs, Uri builders and JSON bodies for subclasses. When Volley sends the request
 * it calls getHeaders, which adds a bearer token from AccountManager for authenticated requests.
 * The JSON reply then passes through parseNetworkResponse into the subclass's parseResponse and
 * reaches the listener through deliverResponse.
 */
package com.lanmetia.main.api2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.core.types.Category;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.session.AccountUtils;
import com.lanmetia.main.util.format.HttpMethodFormatter;
import com.lanmetia.main.w.favoritemedia.PluralNameVisitor;
import com.lanmetia.main.sharing.TypeNameCapture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest extends com.android.volley.Request {
    public static final String TAG = ApiRequest.class.getSimpleName();
    /**
     * Receives whatever parseResponse, or a subclass's own parseNetworkResponse, produced; it may
     * be null, and then the result is dropped.
     */
    private final com.android.volley.Response.Listener listener;
    /**
     * When true, getHeaders fetches an account token and sends it as a bearer Authorization
     * header; when false, only the Accept header is sent.
     */
    private final boolean authenticated;

	public ApiRequest(boolean authenticated, int method, int apiVersion, String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // buildUrl joins apiVersion and url, so version 2 with "cameras/" gives the endpoint
        // followed by "api/v2/cameras/".
        this(authenticated, method, Uri.parse(buildUrl(apiVersion, url)), listener, errorListener);
	}

    public ApiRequest(boolean authenticated, int method, String baseUrl, String relativePath, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // The two parts are joined by plain concatenation, so baseUrl must end with a slash unless
        // relativePath starts with one.
        this(authenticated, method, Uri.parse(baseUrl + relativePath), listener, errorListener);
    }

    public ApiRequest(boolean authenticated, int method, Uri url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url.toString(), errorListener);
        this.listener = listener;
        // With Volley's DefaultRetryPolicy set below, the first timeout is 10 s and 2 retries are
        // allowed; multiplier 1 doubles the timeout on each retry, giving 10, 20 and 40 s.
        this.authenticated = authenticated;
        // Subclasses may call setRetryPolicy(...) again after super() to replace this value, as
        // RegisterCameraRequest does.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10 * 1000, 2, 1f));
        timber.log.Timber.d("%s %s", HttpMethodFormatter.getMethodName(method), url);
        // The tag is the concrete class name, for example "PostCommentRequest", so all requests of
        // one kind share a tag.
        setTag(this.getClass().getSimpleName());
	}

    @NonNull
    protected static String buildUrl(int apiVersion, String url) {
        return getVersionedBaseUrl(apiVersion) + url;
    }

    @NonNull
    protected static String getVersionedBaseUrl(int apiVersion) {
        // No separator is added before "api", so the configured endpoint must end with a slash;
        // apiVersion 2 gives the endpoint plus "api/v2/".
        return AppSettings.getApiEndpoint() + "api/v" + apiVersion + "/";
    }

    @NonNull
    protected static Uri.Builder baseUriBuilder() {
        // Always version 2; the Uri-based subclasses append their path segments and query
        // parameters to this builder.
        return Uri.parse(getVersionedBaseUrl(2)).buildUpon();
    }

    @NonNull
    protected static String getStoryId(@NonNull TimelineEntry item) {
        // Gives the path segment for the story's kind: the item converts a TypeNameCapture, and
        // that visitor's type name is returned.
        return ((TypeNameCapture) item.convert(new TypeNameCapture())).getTypeName();
    }

    protected static String getRemoteId(@NonNull Category category) {
        // Uses the same visitor pattern as getStoryId and returns the pluralName that the
        // PluralNameVisitor recorded for the category.
        return ((PluralNameVisitor) category.accept(new PluralNameVisitor())).pluralName;
    }

    /**
     * One JSON member per bundle key, with the bundle's value (string, int, ...).
     */
    @NonNull
    protected static JSONObject buildBundleBody(@NonNull Bundle fields) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        for (String key : fields.keySet()) {
            // JSONObject.wrap turns null into JSON null and turns arrays or collections into
            // JSONArray; for a value it cannot wrap it returns null, and put with null removes the
            // key instead of adding it.
            jsonBody.put(key, JSONObject.wrap(fields.get(key)));
        }
        return jsonBody;
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(final com.android.volley.NetworkResponse response) {
        try {
            // An empty or non-JSON body, or a top-level JSON array, throws JSONException and
            // becomes an error response below instead of reaching the listener.
            JSONObject jsonObject = new JSONObject(new String(response.data));
            // response.headers is handed to parseResponse as its header map.
            return com.android.volley.Response.success(parseResponse(jsonObject, response.headers), getCacheEntry());
        } catch (JSONException e) {
            // Volley then calls the error listener instead of deliverResponse.
            return com.android.volley.Response.error(new com.android.volley.VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // When the listener is null, the parsed result is discarded.
        if (listener != null) {
            //noinspection unchecked
            listener.onResponse(response);
        }
    }

    /**
     * Returns null by default. Subclasses that keep this parseNetworkResponse(...) override it to produce their
     * result.
     */
    protected Object parseResponse(@NonNull JSONObject response, @Nullable Map<String, String> header) throws JSONException {
        return null;
    }

    @Override
    public String getBodyContentType() {
        // Volley sends this as the Content-Type for whatever body getBody returns.
        return "application/json";
    }

    @Override
    public Map getHeaders() throws com.android.volley.AuthFailureError {
        Map headers = new HashMap();
        // The token is fetched each time getHeaders is called; it is not cached on the request.
        if (authenticated) {
            addAuthHeader(headers, getAuthToken());
        }
        headers.put("Accept", "application/json");
        return headers;
    }

    private void addAuthHeader(Map headers, String authToken) {
        headers.put("Authorization", "Bearer " + authToken);
    }

    @NonNull
    private String getAuthToken() throws com.android.volley.AuthFailureError {
        // If AccountUtils supplies no account, blockingGetAuthToken throws
        // IllegalArgumentException, which the catch below turns into AuthFailureError.
        final AccountManager accountManager = AccountManager.get(NarrativeApplication.getInstance());
        final Account account = AccountUtils.getAccount();

        String authToken;
        try {
            // Blocks until the authenticator answers; notifyAuthFailure is false, so when user
            // interaction is needed no notification is shown and null is returned.
            authToken = accountManager.blockingGetAuthToken(account, "com.lanmetia.main", false);
        } catch (IllegalArgumentException | NullPointerException | OperationCanceledException | IOException | AuthenticatorException e) {
            // Every failure of the lookup reaches Volley as AuthFailureError, which ends the
            // request through the error listener.
            throw new com.android.volley.AuthFailureError("Failed getting auth token", e);
        }

        // Without this check, a null token would produce the header "Bearer null".
        if (null == authToken) {
            throw new com.android.volley.AuthFailureError("No auth token available");
        }
        return authToken;
    }
}
