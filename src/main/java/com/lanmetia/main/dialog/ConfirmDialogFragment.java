/*
 * Builds a yes/no alert dialog from strings kept in the arguments bundle. It reports the choice to
 * a ConfirmListener, along with a caller-chosen dialog id and an optional extra bundle. The
 * newInstance overloads all lead to the six-argument one that fills the bundle; the targeted
 * overloads then set a target fragment. onCreate copies the arguments into fields. onCreateDialog
 * picks the listener, preferring the target fragment over the host activity, and wires the buttons
 * to it.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * String based confirm dialog fragment, supports target fragment and host activity usage
 * <p/>
 * Usage example:
 * <p/>
 * ConfirmDialogFragment.newInstance(CONFIRM_TITLE, CONFIRM_MESSAGE, "YES", "NO",DELETE_CONFIRM, null, this).show(getChildFragmentManager(), CONFIRM_TAG);
 */
public class ConfirmDialogFragment extends DialogFragment {

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * Caller-chosen id passed back to the listener, so one listener can tell several confirm
     * dialogs apart.
     */
    private int dialogId;
    /**
     * Bundle passed back to the listener unchanged; null when none was given.
     */
    private Bundle extraData;
    private ConfirmListener targetListener;

    /**
     * Untitled variant: passes a null title, so the alert shows no title row.
     */
    public static ConfirmDialogFragment newInstance(String message, String approveText, String denyText, int dialogId, Bundle extra) {
        return newInstance(null, message, approveText, denyText, dialogId, extra);
    }

    public static ConfirmDialogFragment newInstance(String message, String approveText, String denyText, int dialogId, Bundle extra, Fragment targetFragment) {
        return newInstance(null, message, approveText, denyText, dialogId, extra, targetFragment);
    }

    public static ConfirmDialogFragment newInstance(String title, String message, String approveText, String denyText, int dialogId, @Nullable Bundle extra, Fragment targetFragment) {
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(title, message, approveText, denyText, dialogId, extra);
        // A set target fragment takes priority over the host activity when onCreateDialog picks
        // the listener.
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    public static ConfirmDialogFragment newInstance(String title, String message, String approveText, String denyText, int dialogId, @Nullable Bundle extra) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("yes", approveText);
        args.putString("no", denyText);
        args.putInt("dialogId", dialogId);
        // putBundle accepts null, so extra may be left out; the listener then receives null.
        args.putBundle("data", extra);

        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("title");
        message = args.getString("message");
        positiveText = args.getString("yes");
        negativeText = args.getString("no");
        dialogId = args.getInt("dialogId");
        extraData = args.getBundle("data");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is chosen each time the dialog is built, so after re-creation it refers to
        // the current fragment or activity. Either cast throws if the chosen object does not
        // implement ConfirmListener.
        if (getTargetFragment() != null) {
            targetListener = (ConfirmListener) getTargetFragment();
        } else {
            targetListener = (ConfirmListener) getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        targetListener.onPositive(dialogId, extraData);
                    }
                });

        // The negative button is added only when a label is given. With null or empty text, the
        // dialog has just the positive button, and closing it any other way calls neither
        // callback.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    targetListener.onNegative(dialogId, extraData);
                }
            });
        }
        return builder.create();
    }

    /**
     * Both callbacks receive the dialog id and extra bundle that were given to newInstance.
     */
    public interface ConfirmListener {
        void onPositive(int dialogId, @Nullable Bundle extra);

        void onNegative(int dialogId, @Nullable Bundle extra);
    }
}
