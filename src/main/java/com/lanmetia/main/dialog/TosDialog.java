/*
 * Presents terms of service either as a prompt the user must answer or as a read-only notice.
 * onCreate reads four arguments that newInstance stored. With the callback flag set, the host
 * activity must implement TosListener, and the dialog shows a clickable summary with Read, Accept
 * and Decline buttons; Accept reports the version. Without the flag, the full text is shown at
 * once with a single OK button. onStart dims the background, makes the dialog non-cancelable and
 * rewires Read so that it expands the text instead of closing the dialog.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

public class TosDialog extends DialogFragment {

    private int tosVersion;
    private String title;
    private String tosText;
    /**
     * When true, the answer goes to the activity through TosListener; when false, the dialog only
     * displays the text.
     */
    private boolean utilizeCallback;
    private TextView summaryView;
    private TextView contentView;
    private RelativeLayout containerView;

    public interface TosListener {
        void onAccept(int tosVersion);
        void onDecline();
    }

    public static TosDialog newInstance(int tosVersion, String title, String tosText, boolean utilizeCallback) {
        TosDialog dialog = new TosDialog();
        Bundle args = new Bundle();
        args.putInt("tosVersion", tosVersion);
        args.putString("title", title);
        args.putString("tosText", tosText);
        args.putBoolean("utilizeCallback", utilizeCallback);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.tosVersion = getArguments().getInt("tosVersion");
        this.title = getArguments().getString("title");
        this.tosText = getArguments().getString("tosText");
        this.utilizeCallback = getArguments().getBoolean("utilizeCallback");

        // Checked at creation so a missing listener fails here rather than at a button press. With
        // the flag off, any activity is accepted.
        if (!(getActivity() instanceof TosListener) && utilizeCallback) {
            throw new IllegalStateException("Activity must implement " + TosListener.class.getName());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because AlertDialog places the view in its own container
        // through setView.
        View dialogView = inflater.inflate(R.layout.dialog_tos, null);

        summaryView = (TextView) dialogView.findViewById(R.id.dialog_text);
        containerView = (RelativeLayout) dialogView.findViewById(R.id.dialog_tos_container);
        contentView = (TextView) dialogView.findViewById(R.id.tos_content);

        // Both strings are parsed as HTML, so any markup in the title or terms is rendered rather
        // than shown literally.
        summaryView.setText(Html.fromHtml(title));
        contentView.setText(Html.fromHtml(tosText));

        summaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullTos();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        if (utilizeCallback) {
            // Read gets a null listener here, and onStart replaces its click handler after the
            // dialog is shown. That replacement bypasses AlertDialog's own handler, which would
            // dismiss the dialog, so tapping Read keeps it open.
            builder.setNeutralButton("Read", null).setPositiveButton("Accept",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The activity is fetched at click time rather than cached, so the
                            // answer goes to whichever activity currently hosts the fragment.
                            TosListener listener = (TosListener) getActivity();
                            listener.onAccept(tosVersion);
                        }
                    })
                    .setNegativeButton("Decline",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    TosListener listener = (TosListener) getActivity();
                                    listener.onDecline();
                                }
                            });
        } else {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Read-only mode skips the summary step and shows the full text right away.
            summaryView.setVisibility(View.GONE);
            containerView.setVisibility(View.VISIBLE);
        }
        return builder.create();
    }

    public void showFullTos() {
        // Swaps the summary for the full text and disables Read, because there is nothing more to
        // expand.
        summaryView.setVisibility(View.GONE);
        containerView.setVisibility(View.VISIBLE);
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are changed in onStart, after super.onStart() has shown the dialog and
        // its window exists. A dimAmount of 0.7 darkens what lies behind the dialog by 70 percent.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.dimAmount = 0.7f;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Neither the back button nor a touch outside can close the dialog, so the user must press
        // one of its buttons.
        getDialog().setCancelable(false);

        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullTos();
            }
        });
    }
}
