/*
 * Asks the user to confirm removing one or more starred favorites and reports Unstar or Cancel to
 * a listener object given at creation. The count travels in the arguments and is read in onCreate
 * to word the title. The listener is a plain field, and each button checks it for null before
 * calling it.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class UnstarDialog extends DialogFragment {

    /**
     * Argument key under which newInstance stores the count and onCreate reads it back.
     */
    private static String countKey = "no_of_items_to_unstar";
    private UnstarListener listener;
    private int count;

    public interface UnstarListener {
        void onConfirm();
        void onCancel();
    }

    public UnstarDialog() {
        super();
    }

    /**
     * The listener is held in a field, not in the arguments, so a dialog recreated after rotation
     * has none and its buttons only close it.
     */
    public static UnstarDialog newInstance(int count, UnstarListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt(countKey, count);
        UnstarDialog dialog = new UnstarDialog();
        dialog.setListener(listener);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.count = getArguments().getInt(countKey);
    }

    public void setListener(UnstarListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Counts above one name the number, so 3 gives Unstar 3 favorites?; a count of 1, 0 or any
        // negative number falls to the singular title.
        String title = count > 1 ? "Unstar " + count + " favorites?" : "Unstar favorite?";
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage("Unstar selected and remove them from favorites?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog closes whichever button is pressed; the null check only skips
                        // the callback.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton("Unstar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
    }
}
