/*
 * Shows confirmation dialogs for removing or unsharing a moment, deleting or reporting a comment,
 * and setting up Wi-Fi. Each dialog has a Cancel button that only dismisses and a confirming
 * button that calls the given listener. When mod is true, the unshare and delete dialogs use a
 * moderator title and a warning message that is bold on its "Warning: " prefix and coloured
 * throughout; otherwise a plain message is used.
 */
package com.lanmetia.main.session;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.lanmetia.main.R;
import com.lanmetia.main.api.model.Comment;

public class DialogHelper {

    public static void showRemoveMomentDialog(Context context, DialogInterface.OnClickListener onClickListener) {

        // Shown at once; the caller's listener runs only when Remove is pressed.
        new AlertDialog.Builder(context)
                .setTitle("Remove this moment?")
                .setMessage("Tags of you will also be removed.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Remove", onClickListener)
                .show();

    }

    public static void showUnshareDialog(Context context, boolean mod, DialogInterface.OnClickListener onClickListener) {
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!mod) {
            messageBuilder.append("Are you sure you want to unshare this Moment?");
            builder.setTitle("Unshare Moment");
        } else {
            // start is 0 because the builder is still empty; it marks where both spans begin.
            int start = messageBuilder.length();
            messageBuilder.append("Warning: ");
            // Bold covers just "Warning: ", since the end index is read before the next append.
            messageBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, messageBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            messageBuilder.append("You are about to unshare someone else's Moment using your moderator super powers.");
            // The colour span runs from start to the new end, covering the prefix and the sentence
            // after it.
            messageBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.warning_text_color)), start, messageBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setTitle("Moderator: Unshare Moment?");
        }

        // A null negative listener makes Cancel simply dismiss the dialog.
        builder.setMessage(messageBuilder)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Unshare", onClickListener)
                .create()
                .show();
    }

    public static void showDeleteCommentDialog(Context context, Comment comment, boolean mod, DialogInterface.OnClickListener onClickListener) {
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!mod) {

            messageBuilder.append("This comment will be deleted");
            builder.setTitle("Delete comment");
        } else {
            int start = messageBuilder.length();
            messageBuilder.append("Warning: ");
            messageBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, messageBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            messageBuilder.append("You are about to delete someone else's comment using your moderator super powers.");
            // As in the unshare dialog, bold covers only the prefix while colour covers the whole
            // message.
            messageBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.warning_text_color)), start, messageBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setTitle("Moderator: Delete comment?");
        }

        builder.setMessage(messageBuilder)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Delete", onClickListener)
                .create()
                .show();

    }

    public static void showReportCommentDialog(Context context, DialogInterface.OnClickListener onClickListener) {

        // No moderator variant exists for reporting, so the message is always plain.
        new AlertDialog.Builder(context)
                .setTitle("Report comment")
                .setMessage("This comment will be reported as inappropriate")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Report", onClickListener)
                .show();

    }

    public static void showWifiSetupDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        // Title, message and button texts come from string resources, unlike the literal strings
        // in the other dialogs.
        new AlertDialog.Builder(context)
                .setTitle(R.string.set_up_wifi_dialog_title)
                .setMessage(R.string.set_up_wifi_dialog_message)
                .setNegativeButton(R.string.set_up_wifi_dialog_negative_button, null)
                .setPositiveButton(R.string.set_up_wifi_dialog_positive_button, onClickListener)
                .show();
    }

}
