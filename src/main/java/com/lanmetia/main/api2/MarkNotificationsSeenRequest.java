package com.lanmetia.main.api2;

import android.support.annotation.NonNull;

import java.nio.charset.Charset;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkNotificationsSeenRequest extends ApiRequest {
    /**
     * The text has millisecond precision and no zone offset.
     */
    private static final org.b.a.e.b_2 DATE_FORMAT = org.b.a.e.a_2.a("yyyy'-'MM'-'dd'T'HH:mm:ss.SSS").f();

    public MarkNotificationsSeenRequest(@NonNull Date timestamp, com.a.a.m.b_2 listener, com.a.a.m.a_2 errorListener) {
        // The cutoff goes in the query with __lte, and the body carries only {"seen": true}.
        super(true, 2, 2, String.format("notifications/?timestamp__lte=%s", DATE_FORMAT.a(timestamp.getTime())), listener, errorListener);
    }

    @Override
    protected com.a.a.m a(com.a.a.i response) {
        return com.a.a.m.a(response.a, f());
    }

    @Override
    public byte[] q() {
        byte[] body = null;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("seen", true);
        } catch (JSONException e) {
            d.a.a_2.c(e, "Failed to create body");
            return null;
        }
        body = jsonBody.toString().getBytes(Charset.forName("UTF-8"));

        return body;
    }
}
