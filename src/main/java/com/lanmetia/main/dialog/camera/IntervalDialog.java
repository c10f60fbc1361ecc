/*
 * Offers a fixed list of automatic photo intervals in seconds and passes the chosen one back to
 * the target fragment. The labels are built once, when the class loads, from the intervals array,
 * so the two arrays share indices. The position of the tapped item indexes both arrays.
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

public class IntervalDialog extends DialogFragment {

    /**
     * Intervals in seconds. labels is built from this array in the same order, so the two must
     * keep the same length and order.
     */
    public static final int[] intervals = new int[] {10, 20, 30, 60, 120};
    /**
     * Must stay declared after intervals: static fields are initialized in textual order, and
     * buildLabels reads intervals.
     */
    public static final CharSequence[] labels = buildLabels();

    private static CharSequence[] buildLabels() {
        CharSequence[] labels = new CharSequence[intervals.length];
        for (int i = 0; i < intervals.length; i++) labels[i] = DurationFormat.formatSecondsShort(intervals[i]);
        return labels;
    }

    public interface IntervalListener {
        void onIntervalSelected(int seconds);
    }

    public static IntervalDialog newInstance(Fragment target) {
        // Rejects a target that does not implement IntervalListener here, so the cast in the click
        // handler cannot fail on type.
        checkTarget(target);
        IntervalDialog fragment = new IntervalDialog();
        // The fragment manager keeps the target reference across recreation, which is how the
        // click handler reaches the target later.
        fragment.setTargetFragment(target, 1);
        return fragment;
    }

    private static void checkTarget(Fragment target) {
        if (!(target instanceof IntervalListener)) {
            throw new IllegalArgumentException("Target fragment must implement " + IntervalListener.class.getName());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Automatic Photo Interval")
                .setItems(labels, new IntervalClickListener());
        return builder.create();
    }

    private class IntervalClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            IntervalListener listener = (IntervalListener) getTargetFragment();
            // When getTargetFragment() returns null, the selection is dropped without a callback.
            if (listener != null) {
                Timber.d("Notifying target fragment about photo interval selection: %s", labels[which]);
                // which is the tapped row; for example, row 3 maps to 60 seconds.
                listener.onIntervalSelected(intervals[which]);
            }
        }
    }
}
