/*
 * Base for dialogs that let the user pick one tap action from a fixed list. Subclasses call
 * createDialog with their own title, and each item click comes back through onActionSelected with
 * the clicked position. The subclass turns that position into an action id with actionAt.
 */
package com.lanmetia.main.tapdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanmetia.main.format.TapActionFormat;

public abstract class TapActionDialog extends DialogFragment {
    /**
     * Action ids in display order; a list position indexes this array.
     */
    private static final int[] actionIds = { 0, 1, 2, 3 };
    /**
     * Built during class initialisation, so actionIds must be declared above this line; otherwise
     * buildLabels would still see it as null.
     */
    private static final CharSequence[] actionLabels = buildLabels();
    private static CharSequence[] buildLabels() {
        CharSequence[] labels = new CharSequence[actionIds.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = TapActionFormat.describeTapAction(actionAt(i));
        }
        return labels;
    }
    /**
     * Positions outside 0 to 3 throw ArrayIndexOutOfBoundsException.
     */
    protected static int actionAt(int position) {
        return actionIds[position];
    }

    @NonNull protected Dialog createDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
               .setItems(actionLabels, new ItemClickListener());
        return builder.create();
    }

    protected abstract void onActionSelected(int actionId);

    private class ItemClickListener implements DialogInterface.OnClickListener {
        @Override public void onClick(DialogInterface dialog, int which) {
            // which is the zero-based position of the tapped item, matching the label order.
            onActionSelected(which);
        }
    }
}
