/*
 * Builds the triple-tap button action from a JSON configuration string, mapping the name stored
 * under onTripleTap to a numeric action type.
 */
package com.lanmetia.main.bluetooth.button;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class TripleTapAction extends TapAction {
    public TripleTapAction(int type, int videoDuration) {
        super(type, videoDuration);
    }

    /**
     * Example: {"onTripleTap":"RecordVideo"} gives type 3. Bad JSON or a missing key gives type 0,
     * and getVideoDuration then reports 0.
     */
    public static TripleTapAction parseTripleTap(@NonNull String json, int videoDuration) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String value = jsonObject.getString("onTripleTap");
            return new TripleTapAction(TapAction.parseType(value), videoDuration);
        } catch (JSONException e) {
            return new TripleTapAction(0, videoDuration);
        }
    }
}
