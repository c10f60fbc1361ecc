/*
 * Decides whether an on-screen menu is needed, returning true only when the device reports neither
 * a permanent menu key nor a back key.
 */
package com.lanmetia.main.session;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class MenuKeyHelper {

    public static boolean needsOnScreenMenu(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean deviceHasKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !deviceHasKey;
    }

}
