/*
 * Shows a fixed-text confirmation for deleting a video. "Delete" calls the host activity's
 * onDeleteVideo, and "Cancel" only closes the dialog.
 */
package com.lanmetia.main.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class DeleteVideoDialog extends DialogFragment {

    public interface DeleteVideoListener {
        void onDeleteVideo();
    }

    private DeleteVideoListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attaching activity must implement DeleteVideoListener, or this cast throws.
        listener = (DeleteVideoListener) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Delete video?")
                .setMessage("The video will be permanently deleted.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No value is passed, so the host decides which video is meant.
                        listener.onDeleteVideo();
                    }
                })
                .create();
    }
}
