/*
 * Asks the user to confirm deleting one photo, shows a preview of it, and reports a confirmed
 * delete to the host activity. The photo travels in the fragment arguments from newInstance.
 * onAttach reads it back and casts the activity as the listener. The preview is bound in onStart,
 * once the dialog's layout can be found, and onDetach drops the listener.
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

public class DeletePhotoDialog extends DialogFragment {

    private Photo photo;
    private DeletePhotoListener listener;
    private ImageView photoView;

    public interface DeletePhotoListener {
        void onDeletePhoto(@NonNull Photo photo);
    }

    public static DeletePhotoDialog newInstance(@NonNull Photo p) {
        Bundle args = new Bundle();
        // The photo is stored serialized under "photo" so it survives fragment recreation;
        // onAttach reads it back under the same key.
        args.putSerializable("photo", p);

        DeletePhotoDialog fragment = new DeletePhotoDialog();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DeletePhotoListener, or this cast throws.
        listener = (DeletePhotoListener) getActivity();
        photo = (Photo) getArguments().getSerializable("photo");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.delete_photo_question))
                .setView(R.layout.dialog_delete_photo)
                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Only the positive button reports; cancel has a null listener, so it just
                        // closes the dialog.
                        listener.onDeletePhoto(photo);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // These run in onStart because the photo view from the setView layout is only found
        // through getDialog() after the dialog has built its content on show.
        initViews();
        applyPhotoSize();
        loadPhoto();
    }

    private void initViews() {
        photoView = (ImageView) getDialog().findViewById(R.id.photo);
    }

    private void applyPhotoSize() {
        // The view gets the photo's own pixel size as its minimum, so the dialog reserves that
        // space before Glide finishes loading.
        photoView.setMinimumWidth(getPhotoWidth());
        photoView.setMinimumHeight(getPhotoHeight());
    }

    private int getPhotoHeight() {
        return photo.getHeight();
    }

    private int getPhotoWidth() {
        return photo.getWidth();
    }

    private void loadPhoto() {
        Glide.with(getContext())
                .load(getPhotoUrl())
                .placeholder(R.drawable.photo_placeholder)
                .override(getPhotoWidth(), getPhotoHeight())
                .into(photoView);
    }

    private String getPhotoUrl() {
        return photo.getUrl();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
