package com.lanmetia.main.session;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Wrapper that changes only where the audio service comes from. Every other service is taken from
 * the wrapped context.
 */
public class AudioContextWrapper extends ContextWrapper {

    AudioContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return new AudioContextWrapper(base);
    }

    /**
     * The audio service is taken from the application context instead of the wrapped one.
     */
    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            Context inner = getApplicationContext();
            return inner.getSystemService(name);
        } else {
            return super.getSystemService(name);
        }
    }

}
