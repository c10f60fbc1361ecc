/*
 * Shows a non-cancelable spinner with a message passed in through the fragment arguments; the
 * caller dismisses it when its work is done.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class LoadingDialog extends DialogFragment {

    public static LoadingDialog newInstance(String message) {
        LoadingDialog dialog = new LoadingDialog();

        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);

        return dialog;
    }

    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting this on the fragment stops back presses and outside touches from dismissing the
        // dialog.
        setCancelable(false);

        message = getArguments().getString("message");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with the fragment's theme as an indeterminate spinner, so no progress numbers are
        // ever set.
        ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        return dialog;
    }

}
