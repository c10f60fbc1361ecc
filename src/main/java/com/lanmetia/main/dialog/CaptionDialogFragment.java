/*
 * Shows a caption editor as a titleless dialog at the bottom of the screen, starting from the
 * caption given to newInstance. The original caption travels in the arguments bundle and is read
 * back in onCreate, so it survives re-creation of the fragment. The save button passes the new
 * text and the original caption to the target fragment, the host activity, or both, whichever
 * implement CaptionListener. It then dismisses the dialog. Text over 140 characters gets a toast
 * instead.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanmetia.main.R;

import java.util.Locale;

/**
 * Displays an edit field for a caption, capped to 140 chars.
 */
public class CaptionDialogFragment extends DialogFragment {

    private TextInputLayout captionLayout;
    /**
     * Caption the dialog opened with, passed to listeners as the old value so they can tell what
     * changed.
     */
    private String originalCaption;
    private ImageView saveButton;

    public static CaptionDialogFragment newInstance(String currentCaption) {
        CaptionDialogFragment fragment = new CaptionDialogFragment();

        Bundle args = new Bundle(1);
        // Stored with putSerializable but read with getString in onCreate; a String value works
        // with both.
        args.putSerializable("original_caption", currentCaption);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        originalCaption = args.getString("original_caption");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_caption, container, false);
        captionLayout = (TextInputLayout) layout.findViewById(R.id.caption_inputlayout);
        saveButton = (ImageView) layout.findViewById(R.id.save_button);
        // The counter and the length filter below share the limit of 140, so the counter cannot
        // pass its maximum.
        captionLayout.setCounterMaxLength(140);

        final EditText captionField = captionLayout.getEditText();
        captionField.setText(originalCaption);

        // Put cursor at end
        captionField.setSelection(captionField.getText().length());
        // LengthFilter cuts typed or pasted input at 140 characters, so the length check in the
        // click handler acts only as a second guard.
        captionField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newCaption = captionField.getText().toString();
                if (newCaption.length() <= 140) {
                    deliverCaption(newCaption);
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), String.format(Locale.getDefault(), "Caption is too long, %d characters is maximum", 140), Toast.LENGTH_SHORT).show();
                }
            }
        });
        applyGravity();
        return layout;
    }

    private void applyGravity() {
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
    }

    private void deliverCaption(@NonNull String newCaption) {
        // The target fragment and the host activity are checked separately, so if both implement
        // CaptionListener, each is told once.
        if (getTargetFragment() instanceof CaptionListener) {
            ((CaptionListener) getTargetFragment()).onCaptionSaved(newCaption, originalCaption);
        }
        if (getActivity() instanceof CaptionListener) {
            ((CaptionListener) getActivity()).onCaptionSaved(newCaption, originalCaption);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before any content is put in the window, so it is called here,
        // before the layout from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Opens the soft keyboard together with the dialog so the caption can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Gets the saved text along with the caption the dialog opened with; oldCaption is null when
     * none was given.
     */
    public interface CaptionListener {
        void onCaptionSaved(@NonNull String newCaption, String oldCaption);
    }

}
