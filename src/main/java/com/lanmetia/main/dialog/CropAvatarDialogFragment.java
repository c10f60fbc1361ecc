/*
 * Loads the image at the given URI into a crop view inside an alert dialog. The crop type decides
 * what the positive button does with the cropped bitmap. Type 1 gives the rectangular crop and a
 * circular preview to the host activity as CropListener, then uploads the crop Base64-encoded and
 * shows a toast only on failure. Type 0 uploads with a progress dialog and tells the target
 * fragment through UploadCallback when the server answers. Type 2 only hands the bitmaps to the
 * host. Any other value leaves just the Cancel button.
 */
package com.lanmetia.main.dialog;

import com.android.volley.Response;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.isseiaoki.simplecropview.CropImageView;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.session.Base64Utils;

/**
 * UI for cropping and uploading avatar image to server
 */
public class CropAvatarDialogFragment extends DialogFragment {

    /**
     * Source image URI, read back from the arguments in onCreate.
     */
    private Uri imageUri;
    private RequestFactory avatarApi = new RequestFactory();
    /**
     * Activity from onAttach, cleared in onDetach; cast to CropListener for types 1 and 2.
     */
    private Activity host;
    /**
     * Chooses what the positive button does: 0, 1 or 2, as set up in onCreateDialog.
     */
    private int cropType;

    public static CropAvatarDialogFragment newInstance(Uri imageUri, int cropType) {
        CropAvatarDialogFragment fragment = new CropAvatarDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", imageUri);
        args.putInt("type", cropType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        imageUri = getArguments().getParcelable("uri");
        cropType = getArguments().getInt("type");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_crop_image, null);
        final CropImageView cropView = (CropImageView) dialogView.findViewById(R.id.crop_view);
        cropView.setVisibility(View.VISIBLE);
        // Glide loads the bitmap asynchronously, so the crop view may still be empty when the
        // dialog first appears.
        Glide.with(getContext())
                .load(imageUri.toString())
                .asBitmap()
                .into(cropView);
        builder.setView(dialogView);
        if (cropType == 1) {
            builder.setPositiveButton("Choose", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rectangle chosen in the crop view; the circular preview is made from this
                    // same bitmap, so the two always match.
                    Bitmap avatar = cropView.getRectBitmap();
                    Bitmap preview = cropView.getCircularBitmap(avatar);
                    ((CropListener) host).onCropped(avatar, preview);

                    // The same bitmap given to the host is encoded and uploaded. The host is
                    // called before the upload starts and is never told how it ended.
                    avatarApi.uploadAvatar(Base64Utils.encodeBitmap(avatar), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Result is not used
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The toast uses the application instance because the dialog and its
                            // activity may be gone by the time the response arrives.
                            Toast.makeText(NarrativeApplication.getInstance(), R.string.set_avatar_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else if (cropType == 0) {
            builder.setPositiveButton("Change", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Bitmap avatar = cropView.getRectBitmap();
                    // The progress dialog stays up until one of the two callbacks dismisses it,
                    // covering the whole upload.
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Uploading new avatar");
                    progressDialog.show();
                    avatarApi.uploadAvatar(Base64Utils.encodeBitmap(avatar), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String zogspoonie) {
                            ((UploadCallback) getTargetFragment()).onAvatarUploaded();
                            // The target fragment is told before the progress dialog closes; the
                            // response body is not read.
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only a toast is shown, and the target fragment is not
                            // called.
                            Toast.makeText(NarrativeApplication.getInstance(), R.string.set_avatar_failed, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
                }
            });
        } else if (cropType == 2) {
            builder.setPositiveButton("Choose", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Type 2 makes no upload; the host alone handles the bitmaps.
                    Bitmap avatar = cropView.getRectBitmap();
                    Bitmap preview = cropView.getCircularBitmap(avatar);
                    ((CropListener) host).onCropped(avatar, preview);
                }
            });
        }
        builder.setNegativeButton("Cancel", null)
                .setTitle("Crop Avatar");

        return builder.create();
    }



    /**
     * Gives the host reference used by the CropListener casts.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Receives the rectangular crop and the circular preview made from it.
     */
    public interface CropListener {

        void onCropped(Bitmap avatar, Bitmap preview);
    }

    /**
     * Called on the target fragment after a type 0 upload gets a successful response.
     */
    public interface UploadCallback {

        void onAvatarUploaded();
    }
}
