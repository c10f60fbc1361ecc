/*
 * Asks the API to start a password reset for an email address, without an auth header, and maps
 * the reply's status to a success or an error.
 */
package com.lanmetia.main.api2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ForgotPasswordRequest extends ApiRequest {

    public ForgotPasswordRequest(String email, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener)
            throws UnsupportedEncodingException {
        super(false, Method.POST, 2, "users/" + URLEncoder.encode(email, "UTF-8") + "/forgot_password/", listener, errorListener);
    }

    @Override
    protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        return (response.statusCode >= 200 && response.statusCode < 300) ? com.android.volley.Response.success(response.statusCode, getCacheEntry()) :
                (response.statusCode == 404 ? com.android.volley.Response.error(new com.android.volley.VolleyError("Email does not exist")) :
                        com.android.volley.Response.error(new com.android.volley.VolleyError("Unknown error occured")));
    }
}
