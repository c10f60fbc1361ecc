/*
 * Lets the user pick a video recording length in seconds and returns it to the target fragment
 * together with the tap type given at creation. newInstance checks the target's type, and the tap
 * type passes through the arguments into onCreate. The position of the tapped item indexes both
 * lengths and labels.
 */
package com.lanmetia.main.dialog.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.lanmetia.main.format.DurationFormat;

import timber.log.Timber;

/** Allows the user to select a video recording length from the available choices. */
public class VideoLengthDialog extends DialogFragment {

    /**
     * Lengths in seconds, in display order. labels is built from this array and shares its
     * indices.
     */
    public static final int[] lengths = new int[] {10, 15, 20, 30};
    /**
     * Must stay after lengths: static fields are initialized in textual order, and buildLabels
     * reads lengths.
     */
    public static final CharSequence[] labels = buildLabels();

    /**
     * Sent back unchanged in every onLengthSelected call, so the caller can match the result to
     * the value it passed in.
     */
    private int tapType;

    public interface LengthListener {
        void onLengthSelected(int tapType, int length);
    }

    /**
     * @param tapType passed back to the listener together with the selected length
     */
    public static VideoLengthDialog newInstance(Fragment target, int tapType) {
        checkTarget(target);
        VideoLengthDialog fragment = new VideoLengthDialog();
        // The result goes to the target fragment rather than the activity; the click handler
        // fetches it through getTargetFragment().
        fragment.setTargetFragment(target, 1);
        Bundle args = new Bundle();
        args.putInt("tap_type", tapType);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    private static CharSequence[] buildLabels() {
        CharSequence[] labels = new CharSequence[lengths.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = DurationFormat.formatSecondsLong(lengths[i]);
        }
        return labels;
    }

    private static void checkTarget(Fragment target) {
        if (!(target instanceof LengthListener)) {
            throw new IllegalArgumentException("Target fragment must implement " + LengthListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the known tap types 0 and 1 are taken over; anything else keeps the current value
        switch (getArguments().getInt("tap_type", 0)) {
            case 0:
                tapType = 0;
                break;
            case 1:
                tapType = 1;
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Set video length")
                .setItems(labels, new LengthClickListener());
        return builder.create();
    }

    private class LengthClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int i) {
            // If the target is gone, the selection is dropped; otherwise, for example, row 2 sends
            // a length of 20 seconds.
            LengthListener listener = (LengthListener) getTargetFragment();
            if (listener != null) {
                Timber.d("Notifying listener about video recording length selection: %s", labels[i]);
                listener.onLengthSelected(tapType, lengths[i]);
            }
        }
    }
}
