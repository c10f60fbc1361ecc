/*
 * Shows the release notes of the firmware offered by the backend, and on dismissal records the
 * clip's current firmware version as seen. newInstance builds the message and stores it, with both
 * version strings, in the arguments. onCreate reads them back, onCreateDialog builds a
 * non-cancelable dialog with one dismiss button, and onStart fills its two text views. onDismiss,
 * wired in through the builder, writes the preference.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.api.model.FirmwareUpdate;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.SemVer;

public class FirmwareUpdateDialog extends DialogFragment {

    @NonNull
    private String clipFirmwareVersion;
    private String backendFirmwareVersion;
    private String backendFirmwareMessage;

    public static FirmwareUpdateDialog newInstance(@NonNull final SemVer clipVersion, @NonNull FirmwareUpdate fw) {
        FirmwareUpdateDialog dialog = new FirmwareUpdateDialog();
        String message = fw.getReleaseNotes();

        // When the backend version is newer than the clip's, a line about new firmware on the
        // server is appended to the release notes; otherwise the notes are shown unchanged.
        if(fw.getVersion().isNewerThan(clipVersion)) {
            message += "\n" + NarrativeApplication.getInstance().getString(R.string.firmware_update_new_firmware_on_server);
        }

        Bundle args = new Bundle();
        args.putString("clip_firmware_version", clipVersion.toString());
        args.putString("backend_firmware_version", fw.getVersion().toString());
        args.putString("backend_firmware_message", message);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each value falls back to an empty string when its key is missing from the arguments.
        clipFirmwareVersion = getArguments().getString("clip_firmware_version", "");
        backendFirmwareVersion = getArguments().getString("backend_firmware_version", "");
        backendFirmwareMessage = getArguments().getString("backend_firmware_message", "");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_firmware_update)
                .setCancelable(false)
                .setOnDismissListener(this)
                .setPositiveButton(R.string.action_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stores the clip's version, not the backend's, as the one whose dialog has been seen.
        ClipPreferences.setSeenFwDialogVersionString(clipFirmwareVersion);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindViews();
    }

    private void bindViews() {
        TextView ingress = (TextView) getDialog().findViewById(R.id.ingress);
        TextView message = (TextView) getDialog().findViewById(R.id.message);
        // The ingress line names the backend version, and the message holds the notes built in
        // newInstance.
        ingress.setText(getString(R.string.whats_new_in_firmware, backendFirmwareVersion));
        message.setText(backendFirmwareMessage);
    }
}
