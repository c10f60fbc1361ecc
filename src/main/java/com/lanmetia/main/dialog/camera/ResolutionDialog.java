/*
 * Lists video resolutions, keeping only those that FeatureGate accepts for the given firmware
 * version. The chosen one goes to the target fragment as an OptionalText holding the clip's key.
 * The version travels in the arguments and is handed to the gate in onCreate, before
 * onCreateDialog filters VideoQualities.qualityLabels. Items are shown by label, so the click
 * handler maps the chosen label back to its key through VideoQualities.keyFor.
 */
package com.lanmetia.main.dialog.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.lanmetia.main.bluetooth.FeatureGate;
import com.lanmetia.main.bluetooth.model.OptionalText;
import com.lanmetia.main.format.VideoQualities;
import com.lanmetia.main.preferences.SemVer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/** Allows the user to select the video resolution, excluding options that aren't supported by
 * the current firmware version of the clip. */
public class ResolutionDialog extends DialogFragment {

    /** Implemented by the caller of this dialog to detect the user's selection. */
    public interface ResolutionListener {
        void onResolutionSelected(OptionalText quality);
    }

    /**
     * Each dialog has its own gate. The gate only knows the clip version after onCreate calls
     * setClipVersion, so filtering must happen after that, in onCreateDialog.
     */
    private FeatureGate helper = new FeatureGate();

    /** Creates a new instance of this dialog using the specified creator and clip version. */
    public static ResolutionDialog newInstance(Fragment creator, @NonNull SemVer version) {
        checkTarget(creator);
        ResolutionDialog dialog = new ResolutionDialog();
        Bundle args = new Bundle();
        // Stored in the arguments so the version is still available when the fragment is recreated
        // and onCreate runs again.
        args.putSerializable("firmware_version", version);
        dialog.setArguments(args);
        dialog.setTargetFragment(creator, 1);
        return dialog;
    }

    private static void checkTarget(Fragment target) {
        if (!(target instanceof ResolutionListener)) {
            throw new IllegalArgumentException("Target fragment must implement " + ResolutionListener.class.getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SemVer version = (SemVer) getArguments().getSerializable("firmware_version");
        helper.setClipVersion(version);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> qualities = new ArrayList<>();
        // Each entry's key is tested, but its label is what gets kept; the list order follows the
        // map's iteration order.
        for (Map.Entry<String, String> entry : ((Map<String, String>) VideoQualities.qualityLabels).entrySet()) {
            if (helper.isSupportedQuality(entry.getKey())) {
                qualities.add(entry.getValue());
            }
        }
        // This same filtered array is handed to the click listener, so a clicked position indexes
        // the filtered list and not the full map.
        String[] items = qualities.toArray(new String[qualities.size()]);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Video Resolution")
                .setItems(items, new ResolutionClickListener(items))
                .create();
    }

    private class ResolutionClickListener implements DialogInterface.OnClickListener {

        /**
         * Filtered labels in display order; which indexes into this array.
         */
        private String[] resolutions;

        public ResolutionClickListener(String[] resolutions) {
            this.resolutions = resolutions;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ResolutionListener listener = (ResolutionListener) getTargetFragment();
            if (listener != null) {
                String humanQuality = resolutions[which];
                Timber.d("Notifying target fragment about resolution selection: %s", humanQuality);
                // Turns the displayed label back into the clip's key. For example, if only the
                // second and fourth map entries pass the gate, a tap on row 1 selects the fourth
                // entry's label.
                String clipQuality = VideoQualities.keyFor(humanQuality);
                listener.onResolutionSelected(new OptionalText(clipQuality));
            }
        }
    }
}
