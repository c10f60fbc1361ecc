/*
 * Builds the double-tap button action from a JSON configuration string, mapping the name stored
 * under onDoubleTap to a numeric action type.
 */
package com.lanmetia.main.bluetooth.button;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubleTapAction extends TapAction {
    public DoubleTapAction(int type, int videoDuration) {
        super(type, videoDuration);
    }

    /**
     * Malformed JSON or a missing onDoubleTap key both fall back to type 0, and the duration is
     * kept.
     */
    public static DoubleTapAction parseDoubleTap(@NonNull String json, int videoDuration) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String value = jsonObject.getString("onDoubleTap");
            return new DoubleTapAction(TapAction.parseType(value), videoDuration);
        } catch (JSONException e) {
            return new DoubleTapAction(0, videoDuration);
        }
    }
}
