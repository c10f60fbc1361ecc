/*
 * Confirms a reset of the clip and notifies the target fragment when the user presses Reset;
 * Cancel only closes the dialog. newInstance checks the target's type, and the click handler
 * fetches the target again when the user taps.
 */
package com.lanmetia.main.dialog.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import timber.log.Timber;

/** Allows the user to confirm or cancel the factory reset of the clip. */
public class ResetClipDialog extends DialogFragment {

    /** Implemented by target fragment. Called when reset is confirmed by the user. */
    public interface ResetClipListener {
        void onReset();
    }

    public static DialogFragment newInstance(Fragment target) {
        // Fails early with IllegalArgumentException, so the later cast to ResetClipListener cannot
        // fail on type.
        checkTarget(target);
        DialogFragment fragment = new ResetClipDialog();
        fragment.setTargetFragment(target, 1);
        return fragment;
    }

    private static void checkTarget(Fragment target) {
        if (!(target instanceof ResetClipListener)) {
            throw new IllegalArgumentException("Target fragment must implement: " + ResetClipListener.class.getName());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Reset clip?")
                .setMessage("You will lose all photos on the clip that have not yet been uploaded.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Reset", new ResetClickListener());
        return builder.create();
    }

    private class ResetClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Looked up at click time rather than stored, so the current target instance is used
            // after recreation. If the lookup returns null, the confirmation is dropped without a
            // callback.
            ResetClipListener listener = (ResetClipListener) getTargetFragment();
            if (listener != null) {
                Timber.d("Notifying listener about clip factory reset confirmation");
                listener.onReset();
            }
        }
    }
}
