/*
 * Shows a confirmation dialog built around two photos and reports the user's confirmation to the
 * hosting activity. newInstance stores both photos in the fragment arguments, and onAttach reads
 * them back and takes the activity as the listener. onCreateDialog builds the alert around a
 * layout. onStart then finds the two image views, sizes them from each photo's width and height,
 * and loads them with Glide. Only the first photo is passed on to onSplit.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanmetia.main.R;
import com.lanmetia.main.model.Photo;

public class SplitMomentDialog extends DialogFragment {

    private Photo beforePhoto;
    private Photo afterPhoto;

    public interface SplitMomentListener {
        void onSplit(@NonNull Photo before);
    }

    public SplitMomentDialog() {
        super();
    }

    private SplitMomentListener listener;

    public static SplitMomentDialog newInstance(@NonNull Photo before, @NonNull Photo after) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("before_photo", before);
        bundle.putSerializable("after_photo", after);
        SplitMomentDialog fragment = new SplitMomentDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement SplitMomentListener; otherwise this cast throws
        // ClassCastException while the fragment attaches.
        listener = (SplitMomentListener)getActivity();
        // Both photos are read at attach time, so they are set before onCreateDialog and onStart
        // use them. getArguments() returns null unless the fragment came from newInstance or had
        // arguments set some other way.
        beforePhoto = (Photo)getArguments().getSerializable("before_photo");
        afterPhoto = (Photo)getArguments().getSerializable("after_photo");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(this.getContext())
                .setTitle(getResources().getString(R.string.split_moment_title))
                .setView(R.layout.dialog_split_moment)
                .setPositiveButton(getResources().getString(R.string.split_moment), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the before photo is reported; the after photo is used just for
                        // display.
                        listener.onSplit(beforePhoto);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null).create();
    }

    private ImageView beforeView, afterView;

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart() shows the dialog, and that is when the layout given to setView is
        // installed. Only after that can findViewById on the dialog find the image views, so
        // binding, sizing and loading must stay after it and in this order.
        bindViews();
        applySizes();
        loadImages();
    }

    private void bindViews() {
        beforeView = (ImageView) getDialog().findViewById(R.id.photo_before_split);
        afterView = (ImageView) getDialog().findViewById(R.id.photo_after_split);
    }

    private void applySizes() {
        // The photo's width and height are used as pixel minimums. For example, a photo reporting
        // 640 by 480 reserves at least 640 by 480 px before its image has loaded.
        beforeView.setMinimumWidth(widthOf(beforePhoto));
        beforeView.setMinimumHeight(heightOf(beforePhoto));
        afterView.setMinimumWidth(widthOf(afterPhoto));
        afterView.setMinimumHeight(heightOf(afterPhoto));
    }

    private int heightOf(Photo photo) {
        return photo.getHeight();
    }

    private int widthOf(Photo photo) {
        return photo.getWidth();
    }

    private void loadImages() {
        // override() makes Glide decode each image at the same size its view was given, and the
        // placeholder fills the view until loading finishes.
        Glide.with(getContext()).load(urlOf(beforePhoto)).placeholder(R.drawable.photo_placeholder).override(widthOf(beforePhoto), heightOf(beforePhoto)).into(beforeView);
        Glide.with(getContext()).load(urlOf(afterPhoto)).placeholder(R.drawable.photo_placeholder).override(widthOf(afterPhoto), heightOf(afterPhoto)).into(afterView);
    }

    private String urlOf(Photo photo) {
        return photo.getUrl();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the fragment keeps no reference to the activity once it is detached.
        listener = null;
    }
}
