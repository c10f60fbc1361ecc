/*
 * The host's toasts under Robolectric (test scope, named in robolectric.properties): on a device,
 * Toast.makeText gives a text toast its view (getView()) while the app targets API 29 or lower, as the
 * manifest does; Robolectric's ShadowToast never makes one.
 */
package host;

import android.content.Context;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Adds a bare TextView as the text toast's view, where Android inflates a layout holding one.
 */
@Implements(Toast.class)
public class ShadowTargetSdkToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        if (context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.Q) {
            TextView view = new TextView(context);
            view.setText(text);
            toast.setView(view);
        }
        return toast;
    }
}
