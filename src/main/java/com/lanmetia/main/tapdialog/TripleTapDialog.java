/*
 * Offers the shared tap-action list under a triple-tap title and reports the chosen action to the
 * target fragment through onTripleTapSelected. newInstance throws IllegalArgumentException for
 * targets that do not implement this class's Listener.
 */
package com.lanmetia.main.tapdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import timber.log.Timber;

public class TripleTapDialog extends TapActionDialog {

    public interface Listener {
        void onTripleTapSelected(int actionId);
    }

    public static TripleTapDialog newInstance(Fragment target) {
        // The check runs before the dialog exists, so a wrong target fails at creation instead of
        // failing on the later cast.
        checkTargetFragment(target);
        TripleTapDialog d = new TripleTapDialog();
        // Request code 1, as the double-tap dialog also uses; the two are told apart by the
        // Listener method that gets called.
        d.setTargetFragment(target, 1);
        return d;
    }

    private static void checkTargetFragment(Fragment target) {
        if (!(target instanceof TripleTapDialog.Listener)) {
            throw new IllegalArgumentException("Target fragment must implement " + TripleTapDialog.Listener.class.getName());
        }
    }

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog("On Triple Tap");
    }

    @Override protected void onActionSelected(int actionId) {
        TripleTapDialog.Listener target = (TripleTapDialog.Listener)getTargetFragment();
        if (target != null) {
            Timber.d("Notifying target fragment about triple tap action selection: %d", actionId);
            // The clicked position is mapped to its action id through the shared table before the
            // target is notified.
            target.onTripleTapSelected(actionAt(actionId));
        }
    }

}
