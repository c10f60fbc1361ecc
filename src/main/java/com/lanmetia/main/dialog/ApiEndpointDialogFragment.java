/*
 * Shows an alert dialog whose text field is filled in with the endpoint held by AppSettings.
 * Pressing Change writes the typed text back to AppSettings and shows a toast with the new value.
 * When a target fragment is set, it also receives the value through EndpointListener. Cancel
 * closes the dialog and saves nothing.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.lanmetia.main.R;
import com.lanmetia.main.preferences.AppSettings;

/**
 * UI for updating which endpoint the app should use
 */
public class ApiEndpointDialogFragment extends DialogFragment {

    /**
     * Zero-length option array, so the autocomplete adapter starts with no suggestions.
     */
    public static final CharSequence[] EMPTY_OPTIONS = new CharSequence[0];

    public static ApiEndpointDialogFragment newInstance() {
        ApiEndpointDialogFragment fragment = new ApiEndpointDialogFragment();
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View actionPanel = inflater.inflate(R.layout.dialog_change_api_endpoint, null);
        final AutoCompleteTextView endpointField = (AutoCompleteTextView) actionPanel.findViewById(R.id.endpoint);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, EMPTY_OPTIONS);
        endpointField.setAdapter(adapter);
        // The field starts with the stored endpoint, so the user edits the current value instead
        // of retyping it.
        endpointField.setText(AppSettings.getApiEndpoint());

        return new AlertDialog.Builder(getActivity())
                .setTitle("Change API Endpoint")
                .setView(actionPanel)
                .setPositiveButton("Change", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read only when the button is pressed, so whatever is in the
                        // field at that moment is saved, including an empty string.
                        String newEndpoint = endpointField.getText().toString();
                        AppSettings.setApiEndpoint(newEndpoint);
                        Toast.makeText(getActivity(), "API endpoint set to: " + newEndpoint, Toast.LENGTH_SHORT).show();

                        // The target fragment is cast to EndpointListener with no type check, so
                        // any target set on this dialog must implement that interface.
                        if (getTargetFragment() != null) {
                            ((ApiEndpointDialogFragment.EndpointListener) getTargetFragment()).onEndpointChanged(newEndpoint);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    /**
     * Implemented by the target fragment to learn the new endpoint after AppSettings already holds
     * it.
     */
    public interface EndpointListener {

        void onEndpointChanged(String newEndpoint);
    }

}
