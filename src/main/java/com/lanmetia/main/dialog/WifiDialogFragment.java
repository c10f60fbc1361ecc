/*
 * Shows a dialog for a Wi-Fi network name and password, with the keyboard opened on the name
 * field. Both fields share one TextWatcher that re-runs validateInput on each edit. validateInput
 * shows at most one error on inputLayout: an empty name first, then a password over the length
 * limit. The Add button's listener is replaced in onStart so invalid input keeps the dialog open.
 * Valid input goes to the target fragment through WifiListener, and the dialog closes.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetia.main.R;

/**
 * Used to enter the name and password of a Wi-Fi network
 */
public class WifiDialogFragment extends DialogFragment {

    private TextInputLayout inputLayout;
    private EditText ssidField;
    private EditText passwordField;
    private TextView descriptionView;
    /**
     * A single limit shared by the counter, the error message and the submit check, so the three
     * always agree.
     */
    private static int maxPasswordLength = 63;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View actionPanel = inflater.inflate(R.layout.dialog_add_wifi, null);

        descriptionView = (TextView) actionPanel.findViewById(R.id.description);
        ssidField = (EditText) actionPanel.findViewById(R.id.ssid_field);
        inputLayout = (TextInputLayout) actionPanel.findViewById(R.id.inputlayout);
        passwordField = (EditText) actionPanel.findViewById(R.id.password_field);

        // The views have to be found first, since both helpers use these fields directly.
        setupFields();
        attachTextWatchers();

        // The Add button gets a null listener here because AlertDialog's own handler would dismiss
        // the dialog even on invalid input. The real handler is attached in onStart.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(actionPanel)
                .setPositiveButton("Add Wi-Fi", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setTitle("Enter Wi-Fi details")
                .create();
        // ssidField is passed so the keyboard request targets the name field.
        configureWindow(alertDialog, ssidField);
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has shown the dialog by now, so its buttons exist and the positive
        // button's listener can be replaced.
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshes the error so a press on invalid input shows why nothing happened.
                    validateInput();
                    // Repeats the rules from validateInput. An empty password passes, which is how
                    // a network without a password is entered.
                    if (ssidField.getText().length() > 0 && passwordField.getText().length() <= maxPasswordLength) {
                        deliverResult();
                        alertDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Gets the name and password exactly as typed; the password is empty for a network without
     * one.
     */
    public interface WifiListener {
        void onWifiAdded(String ssid, String password);
    }

    private void setupFields() {
        descriptionView.setText("Leave password field blank if your network is not password protected");
        ssidField.setHint("Network name");
        ssidField.selectAll();
        passwordField.setHint("Password");
    }

    private void attachTextWatchers() {
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateInput();
            }
        };

        ssidField.addTextChangedListener(inputWatcher);
        passwordField.addTextChangedListener(inputWatcher);
        // The counter on inputLayout uses the same limit as the validation.
        inputLayout.setCounterMaxLength(maxPasswordLength);
    }

    private void validateInput() {
        // The name is checked first, so with an empty name and an over-long password, only the
        // name error shows.
        if (ssidField.getText().length() < 1) {
            inputLayout.setError("Network name need to be at least 1 character");
        } else if (passwordField.getText().length() > maxPasswordLength) {
            // Formats the maximum_chars string resource with the limit.
            inputLayout.setError(getString(R.string.maximum_chars, maxPasswordLength));
        } else {
            inputLayout.setError(null);
        }
    }

    private void configureWindow(@NonNull Dialog dialog, @NonNull EditText focusField) {
        // Clear the flags that keep the window from taking input focus and request
        // the soft keyboard so it is shown together with the dialog.

        Window window = dialog.getWindow();
        // FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM are both cleared so the window can take
        // focus and work with the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request the system may ignore; the soft input mode set above
        // also asks for the keyboard when the window gets focus.
        imm.showSoftInput(focusField, InputMethodManager.SHOW_IMPLICIT);
    }

    private void deliverResult() {
        // The cast comes before the null check. A target that is not a WifiListener throws, while
        // no target means the result goes nowhere.
        final WifiListener targetFragment = (WifiListener) getTargetFragment();
        if (targetFragment != null) {
            targetFragment.onWifiAdded(ssidField.getText().toString(), passwordField.getText().toString());
        }
    }
}
