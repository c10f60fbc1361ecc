/*
 * Hands back key releases to a BackListener from onKeyPreIme, which runs before the input method
 * handles the key, so the listener hears back even while the soft keyboard would consume it. The
 * key still goes to super, so normal handling such as closing the keyboard continues.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/*
    An EditText that reports back key presses before the IME handles them.
 */
public class DetectBackEditText extends EditText {

    public interface BackListener {
        void onBack();
    }

    BackListener backListener;

    public DetectBackEditText(Context context) {
        super(context);
    }

    public DetectBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectBackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only ACTION_UP fires, so one press calls the listener once rather than on both
                // down and up.
                if (this.backListener != null && event.getAction() == KeyEvent.ACTION_UP) {
                    backListener.onBack();
                }
                break;
        }
        // Every key, back included, goes on to super, so this view never consumes the event
        // itself.
        return super.onKeyPreIme(keyCode, event);
    }
}
