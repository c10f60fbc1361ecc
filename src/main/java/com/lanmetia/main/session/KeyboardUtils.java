/*
 * Hides the soft keyboard through the InputMethodManager system service.
 */
package com.lanmetia.main.session;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard shown for the view's window.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token tells the input method which window's keyboard to hide, and flags 0 set
        // no extra conditions on hiding.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
