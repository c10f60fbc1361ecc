/*
 * Lets the user merge a clicked timeline moment with either the moment before it or the one after
 * it. The three moments travel serialized in the arguments. onAttach reads them back and casts the
 * host activity as the listener. onStart fills a collage with each neighbour's cover photos,
 * disables the merge button and makes each collage selectable; picking one highlights it and
 * enables the button. Confirming passes the two moments to the listener in timeline order.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanmetia.main.R;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.view.CoverPhotosCollageView;

public class MergeMomentDialog extends DialogFragment {

    public interface MergeListener {
        void onMerge(@NonNull TimelineEntry first, @NonNull TimelineEntry second);
    }

    private TimelineEntry clickedMoment;
    private TimelineEntry beforeMoment;
    private TimelineEntry afterMoment;
    /**
     * Null until a collage is tapped, and the merge button stays disabled while it is null.
     */
    private TimelineEntry selectedMoment = null;
    private CoverPhotosCollageView beforeCollage;
    private CoverPhotosCollageView afterCollage;
    /**
     * Kept so that onStart and the collage click handlers can reach the dialog's buttons.
     */
    AlertDialog dialog;

    private MergeListener listener;

    public static MergeMomentDialog newInstance(@NonNull TimelineEntry clickedMoment, @NonNull TimelineEntry beforeMoment, @NonNull TimelineEntry afterMoment) {
        Bundle args = new Bundle();
        args.putSerializable("clicked_moment", clickedMoment);
        args.putSerializable("before_moment", beforeMoment);
        args.putSerializable("after_moment", afterMoment);

        MergeMomentDialog fragment = new MergeMomentDialog();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MergeListener, or this cast throws.
        listener = (MergeListener) getActivity();
        clickedMoment = (TimelineEntry) getArguments().getSerializable("clicked_moment");
        beforeMoment = (TimelineEntry) getArguments().getSerializable("before_moment");
        afterMoment = (TimelineEntry) getArguments().getSerializable("after_moment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.merge_moment_title))
                .setView(R.layout.dialog_merge_moment)
                .setPositiveButton(getResources().getString(R.string.merge_moments), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // This compares references. Picking the before collage gives (before,
                        // clicked); otherwise the call is (clicked, after). So the first argument
                        // is the before moment when it was picked, and the clicked moment in every
                        // other case.
                        if(selectedMoment == beforeMoment) {
                            listener.onMerge(selectedMoment, clickedMoment);
                        }
                        else {
                            listener.onMerge(clickedMoment, selectedMoment);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create();

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        bindCollages();
        // AlertDialog only hands out its buttons once it has been shown, which is why this runs in
        // onStart rather than in onCreateDialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        setupSelection();
    }

    private void bindCollages() {
        beforeCollage = (CoverPhotosCollageView) getDialog().findViewById(R.id.cover_photos_collage_before);
        afterCollage = (CoverPhotosCollageView) getDialog().findViewById(R.id.cover_photos_collage_after);
        // A missing neighbour hides its collage, so that side can never be tapped or selected.
        if(beforeMoment != null) {
            beforeCollage.setCollagePictures(beforeMoment.getRenderedItems());
        } else {
            beforeCollage.setVisibility(View.GONE);
        }
        if(afterMoment != null) {
            afterCollage.setCollagePictures(afterMoment.getRenderedItems());
        } else {
            afterCollage.setVisibility(View.GONE);
        }
    }

    private void setupSelection() {
        beforeCollage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMoment = beforeMoment;
                // Selection is exclusive: the tapped collage gets the highlight colour and the
                // other is reset to transparent.
                beforeCollage.setBackgroundColor(getColorCompat(getContext(), R.color.story_red_one));
                afterCollage.setBackgroundColor(getColorCompat(getContext(), R.color.transparent));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });

        afterCollage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMoment = afterMoment;
                beforeCollage.setBackgroundColor(getColorCompat(getContext(), R.color.transparent));
                afterCollage.setBackgroundColor(getColorCompat(getContext(), R.color.story_red_one));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });
    }
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public static int getColorCompat(Context context, @ColorRes int colorRes) {
        // Context.getColor exists from API 23 (Marshmallow); older versions fall back to
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorRes);
        } else {
            return context.getResources().getColor(colorRes);
        }
    }
}
