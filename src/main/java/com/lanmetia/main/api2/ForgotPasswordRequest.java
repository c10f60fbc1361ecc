package com.lanmetia.main.api2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ForgotPasswordRequest extends ApiRequest {

    public ForgotPasswordRequest(String email, com.a.a.m.b_2 listener, com.a.a.m.a_2 errorListener)
            throws UnsupportedEncodingException {
        // Sent without authentication. URLEncoder turns "@" into "%40" and spaces into "+".
        super(false, 1, 2, "users/" + URLEncoder.encode(email, "UTF-8") + "/forgot_password/", listener, errorListener);
    }

    @Override
    protected com.a.a.m a(com.a.a.i response) {
        // A 2xx status passes the status to the listener. A 404 becomes "Email does not exist",
        // and any other status gives a generic error.
        return (response.a >= 200 && response.a < 300) ? com.a.a.m.a(response.a, f()) :
                (response.a == 404 ? com.a.a.m.a(new com.a.a.r("Email does not exist")) :
                        com.a.a.m.a(new com.a.a.r("Unknown error occured")));
    }
}
