/*
 * Offers the shared tap-action list under a double-tap title and reports the chosen action to the
 * target fragment through onDoubleTapSelected. newInstance accepts only targets that implement
 * Listener.
 */
package com.lanmetia.main.tapdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import timber.log.Timber;

public class DoubleTapDialog extends TapActionDialog {

    public interface Listener {
        void onDoubleTapSelected(int actionId);
    }

    public static DoubleTapDialog newInstance(Fragment target) {
        // Checking here makes a wrong target fail when the dialog is created rather than later at
        // click time.
        checkTargetFragment(target);
        DoubleTapDialog d = new DoubleTapDialog();
        d.setTargetFragment(target, 1);
        return d;
    }

    private static void checkTargetFragment(Fragment target) {
        if (!(target instanceof Listener)) {
            throw new IllegalArgumentException("Target fragment must implement " + Listener.class.getName());
        }
    }

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog("On Double Tap");
    }

    @Override protected void onActionSelected(int actionId) {
        Listener target = (Listener)getTargetFragment();
        if (target != null) {
            Timber.d("Notifying target fragment about double tap action selection: %d", actionId);
            // Converts the clicked list position into an action id before notifying the target.
            target.onDoubleTapSelected(actionAt(actionId));
        }
    }

}
