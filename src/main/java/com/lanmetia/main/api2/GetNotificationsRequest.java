package com.lanmetia.main.api2;

import android.support.annotation.Nullable;

import com.lanmetia.main.api.model.ItemList;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationsRequest extends ApiRequest {
    /**
     * Same pattern as MarkNotificationsSeenRequest.
     */
    private static final org.b.a.e.b_2 DATE_FORMAT = org.b.a.e.a_2.a("yyyy'-'MM'-'dd'T'HH:mm:ss.SSS").f();

    public GetNotificationsRequest(@Nullable Date updatedSince, com.a.a.m.b_2 listener, com.a.a.m.a_2 errorListener) {
        super(true, 0, 2, buildNotificationsPath(updatedSince), listener, errorListener);
    }

    /**
     * Null gives the plain "notifications/". Otherwise the filter uses the strict __lt, whereas
     * MarkNotificationsSeenRequest uses __lte.
     */
    public static String buildNotificationsPath(Date updatedSince) {
        return updatedSince != null
                ? String.format("notifications/?timestamp__lt=%s", DATE_FORMAT.a(updatedSince.getTime()))
                : "notifications/";
    }

    @Override
    protected com.a.a.m a(com.a.a.i response) {
        com.a.a.m ret;
        String responseString = new String(response.b);
        try {
            ret = com.a.a.m.a(ItemList.fromJson(new JSONObject(responseString)), f());
        } catch (JSONException e) {
            ret = com.a.a.m.a(new com.a.a.r(e.getMessage()));
        }
        return ret;
    }
}
