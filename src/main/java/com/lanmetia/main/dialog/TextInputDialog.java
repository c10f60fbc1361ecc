/*
 * Asks the user for one line of text, with optional password masking and minimum or maximum
 * length, and hands the result to its target fragment. Callers configure it through Builder, which
 * puts each option in the arguments bundle and attaches the target fragment. onCreate reads the
 * options back. onCreateDialog builds the input view, its live length check and the buttons, and
 * onStart replaces the positive button's handler when limits exist. submit passes the id, text and
 * extras to the target, which must implement TextInputListener.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lanmetia.main.R;

public class TextInputDialog extends DialogFragment {

    public interface TextInputListener {
        void onTextInputResult(int id, String message, @Nullable Bundle extras);
    }

    /**
     * A caller-chosen number returned with the result, so one listener can tell several dialogs
     * apart; it is 0 when not set.
     */
    private int id;
    /**
     * -1 means no limit; onCreate uses it when the Builder set no value.
     */
    private int minLength;
    private int maxLength;
    private String title;
    private String yesLabel;
    private String noLabel;
    private String defaultValue;
    private String hint;
    private String minLengthError;
    private String maxLengthError;
    private boolean password;
    private Bundle extras;
    private EditText inputField;
    private TextInputLayout inputLayout;

    /**
     * Each setter writes into one Bundle, which build attaches as the dialog's arguments. The
     * target fragment and request code are held separately because they do not go into the bundle.
     */
    public static class Builder {
        private Bundle args;
        private Fragment targetFragment;
        private int requestCode;

        public Builder() {
            args = new Bundle();
        }

        public Builder setId(int value) {
            args.putInt("id", value);
            return this;
        }

        /**
         * The annotation asks for at least 1, since -1 is reserved to mean no limit.
         */
        public Builder setMinLength(@IntRange(from = 1) int value) {
            args.putInt("min_length", value);
            return this;
        }

        public Builder setMaxLength(@IntRange(from = 1) int value) {
            args.putInt("max_length", value);
            return this;
        }

        public Builder setTitle(String value) {
            args.putString("title", value);
            return this;
        }

        public Builder setDefaultValue(String value) {
            args.putString("default_value", value);
            return this;
        }

        public Builder setHint(String value) {
            args.putString("hint", value);
            return this;
        }

        public Builder setPassword(boolean bool) {
            args.putBoolean("password", bool);
            return this;
        }

        public Builder setYesLabel(String value) {
            args.putString("yes", value);
            return this;
        }

        public Builder setNoLabel(String value) {
            args.putString("no", value);
            return this;
        }

        public Builder setExtras(Bundle extras) {
            args.putBundle("extras", extras);
            return this;
        }

        public Builder setTargetFragment(Fragment fragment, int requestCode) {
            this.targetFragment = fragment;
            this.requestCode = requestCode;
            return this;
        }

        @NonNull
        public TextInputDialog build() {
            TextInputDialog dialog = new TextInputDialog();
            dialog.setArguments(args);

            // Without a target fragment the dialog still opens, but submit finds no listener and
            // reports nothing.
            if(targetFragment != null) {
                dialog.setTargetFragment(targetFragment, requestCode);
            }

            return dialog;
        }

        public void showIn(@NonNull FragmentManager manager, @Nullable String tag) {
            build().show(manager, tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        id = args.getInt("id");
        title = args.getString("title");
        yesLabel = args.getString("yes");
        noLabel = args.getString("no");
        // A missing default gives an empty field rather than null.
        defaultValue = args.getString("default_value", "");
        hint = args.getString("hint");
        password = args.getBoolean("password");
        extras = args.getParcelable("extras");
        minLength = args.getInt("min_length", -1);
        maxLength = args.getInt("max_length", -1);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_input, null);

        inputField = (EditText) content.findViewById(R.id.value);
        inputLayout = (TextInputLayout) content.findViewById(R.id.inputlayout);

        // configureInput sets the default text before setupCounter adds its watcher, so filling
        // the field does not trigger validation; setupCounter instead validates once by hand.
        configureInput();
        setupCounter();

        // Without limits this positive handler is used as is, and AlertDialog closes after it
        // runs; with limits, onStart replaces it.
        AlertDialog input = new AlertDialog.Builder(getContext())
                .setView(content)
                .setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        submit();
                    }
                })
                .setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                }).setTitle(title).create();

        // Runs at creation so the keyboard comes up together with the dialog.
        showKeyboard(input, inputField);

        return input;
    }

    private void submit() {
        // Does nothing when no target fragment exists.
        TextInputListener listener = getListener();
        if(listener != null) {
            String value = inputField.getText().toString();
            listener.onTextInputResult(id, value, extras);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final AlertDialog dialog = (AlertDialog) getDialog();

        // Replacing the button's own click listener bypasses AlertDialog's automatic dismiss, so
        // invalid input keeps the dialog open with an error, and only valid input submits and
        // dismisses. For example, with maxLength 10 an 11-character entry shows the too-many-chars
        // error and nothing is sent.
        if (!hasNoLimits() && dialog != null) {
            Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This checks the maximum before the minimum, the reverse of validateInput,
                    // and uses different messages from the live ones set in setupCounter.
                    if (maxLength != -1 && inputField.getText().length() > maxLength) {
                        inputLayout.setError(getString(R.string.too_many_chars, maxLength));
                    } else if (minLength != -1 && inputField.getText().length() < minLength) {
                        inputLayout.setError(getString(R.string.too_few_chars, minLength));
                    } else {
                        inputLayout.setError(null);
                        submit();
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    private void configureInput() {
        if(password) {
            inputField.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        inputField.setHint(hint);
        inputField.setText(defaultValue);
        // Selecting all lets the first keystroke replace the default.
        inputField.selectAll();
    }

    private void setupCounter() {
        if (hasNoLimits()) {
            inputLayout.setCounterEnabled(false);
        } else {
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    validateInput();
                }
            };

            inputField.addTextChangedListener(textWatcher);

            // Runs at once, so a default shorter than the minimum shows the error as soon as the
            // dialog opens.
            if (hasMinLength()) {
                minLengthError = getString(R.string.minimum_chars, minLength);
                validateInput();
            }

            if (hasMaxLength()) {
                // The counter shows a maximum only when one is set.
                inputLayout.setCounterMaxLength(maxLength);
                maxLengthError = getString(R.string.maximum_chars, maxLength);
            }
        }
    }

    private void validateInput() {
        int currentLength = inputField.getText().toString().length();
        // Example with minLength 3 and maxLength 10: "ab" shows the minimum error, "abcd" clears
        // the error, and eleven characters show the maximum error. The too-short check comes
        // first.
        if (hasMinLength() && currentLength < minLength) {
            // The error is set again only when a different text is showing, so typing within the
            // same bad range does not reset it on every keystroke.
            boolean showingTooFewError = inputLayout.getError() != null
                    && inputLayout.getError().toString().equals(minLengthError);
            if (!showingTooFewError) {
                inputLayout.setError(minLengthError);
            }
        } else if (hasMaxLength() && currentLength > maxLength) {
            boolean showingTooManyError = inputLayout.getError() != null
                    && inputLayout.getError().toString().equals(maxLengthError);
            if (!showingTooManyError) {
                inputLayout.setError(maxLengthError);
            }
        } else {
            inputLayout.setError(null);
        }
    }

    private boolean hasNoLimits() {
        return !hasMinLength() && !hasMaxLength();
    }

    private boolean hasMinLength() {
        return minLength != -1;
    }

    private boolean hasMaxLength() {
        return maxLength != -1;
    }

    @Nullable
    private TextInputListener getListener() {
        // Null when no target was set; a target of any other type makes this cast throw.
        return (TextInputListener) getTargetFragment();
    }

    private void showKeyboard(@NonNull Dialog dialog, @NonNull EditText field) {
        Window window = dialog.getWindow();
        // Clearing these flags lets the dialog window take focus and input-method focus, so the
        // soft keyboard can open for the field.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Asks for the keyboard to be visible when the window gets focus, and also requests it
        // directly for the field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ((InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE)).showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }
}
