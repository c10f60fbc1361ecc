/*
 * Shows one clip photo thumbnail as a pager page. loadPhoto receives either an empty array,
 * meaning the clip has no photo to show, or image data ending in a 17-byte trailer. It reads the
 * sequence number, width, height and duration from that trailer and hands the whole array to Glide
 * with a rotation transform built from the width and height. It then swaps the progress bar for
 * the thumbnail or for a no-photo message. loadStatus is a plain int that callers read and set;
 * loadPhoto sets it to 2 in both branches.
 */
package com.lanmetia.main.activity.myclip.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanmetia.main.R;
import com.lanmetia.main.session.ByteConverter;
import com.lanmetia.main.image.transform.RotateTransformation;
import com.lanmetia.main.view.TintedProgressBar;

import java.io.ByteArrayInputStream;

public class ClipPhotoView extends FrameLayout{
    private TintedProgressBar progressBar;
    private TextView noPhotoText;
    private ImageView thumbView;

    private int photoWidth, photoHeight, duration, sequenceNumber;
    private int loadStatus = 0;

    private byte[] imageData;

    public ClipPhotoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Binds the child views of clip_photo_view once, so every later call works on these same
     * references.
     */
    private void initViews() {
        inflate(getContext(), R.layout.clip_photo_view, this);
        progressBar = (TintedProgressBar) findViewById(R.id.clip_thumb_progress_bar);
        thumbView = (ImageView) findViewById(R.id.clip_thumb_view);
        noPhotoText = (TextView) findViewById(R.id.no_photo_text);
    }

    /**
     * Holds 0 until a nonempty photo has been loaded.
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void loadPhoto(byte[] image, boolean isFirstRequest) {
        timber.log.Timber.d("lenght of image and metadata is %d", image.length);

        // An empty array carries no trailer, so no metadata is parsed and the thumbnail stays
        // hidden.
        if(image.length == 0) {
            // No photos available on this clip
            if(isFirstRequest) {
                // There are no photos on this clip
                noPhotoText.setText(R.string.no_photos_on_clip);
            } else {
                // A later request that comes back empty means the clip has run out of photos, not
                // that it never had any.
                noPhotoText.setText(R.string.no_more_photos_on_clip);
            }

            noPhotoText.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            loadStatus = 2;
        } else {
            // Photo load occurred

            byte[] sequenceBytes, widthBytes, heightBytes, durationBytes, originalBytes;
            // The last 17 bytes of the data hold the photo metadata
            ByteArrayInputStream bis = new ByteArrayInputStream(image, image.length - 17, 17);

            // The trailer holds 4 + 4 + 4 + 4 + 1 = 17 bytes, so any nonempty input must be at
            // least 17 bytes long.
            sequenceBytes = new byte[4];
            widthBytes = new byte[4];
            heightBytes = new byte[4];
            durationBytes = new byte[4];
            originalBytes = new byte[1];

            // The reads must keep this order, since each one continues where the previous read
            // stopped: sequence first, then width, height, duration and the single trailing byte.
            bis.read(sequenceBytes, 0, 4);
            bis.read(widthBytes, 0, 4);
            bis.read(heightBytes, 0, 4);
            bis.read(durationBytes, 0, 4);
            bis.read(originalBytes, 0, 1);

            photoWidth = ByteConverter.toInt(widthBytes);
            photoHeight = ByteConverter.toInt(heightBytes);
            duration = ByteConverter.toInt(durationBytes);
            sequenceNumber = ByteConverter.toInt(sequenceBytes);
            imageData = image;
            thumbView.setVisibility(VISIBLE);
            // Glide receives the full array, trailer included, and the width and height parsed
            // above size the rotation transform.
            Glide.with(getContext())
                    .load(image)
                    .transform(new BitmapTransformation[]{new RotateTransformation(getContext(), photoWidth, photoHeight)})
                    .into(thumbView);
            progressBar.setVisibility(GONE);
            // Set only after the thumbnail request is issued, so a caller polling loadStatus sees
            // 2 once the progress bar is hidden.
            loadStatus = 2;
        }
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }
}
