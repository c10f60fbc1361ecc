/*
 * Shows a RecyclerView of image thumbnails, one per Uri in the supplied list. Each image is loaded
 * with Glide from a local file path and centre-cropped. There is one view type, so
 * createThumbnailHolder ignores viewType.
 */
package com.lanmetia.main.thumbnails.share;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanmetia.main.R;
import com.lanmetia.main.viewholder.ImageViewHolder;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List uris;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbnail(((ImageViewHolder) holder), position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createThumbnailHolder(viewGroup, i);
    }

    public ThumbnailAdapter(final Context context, @NonNull List uris) {
        this.context = context;
        this.uris = uris;
    }

    public ImageViewHolder createThumbnailHolder(ViewGroup parent, int viewType) {
        // The layout's root view must itself be an ImageView, because it is cast directly.
        ImageView image = ((ImageView) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.share_thumb_image_view, parent, false));

        return new ImageViewHolder(image);
    }

    public void bindThumbnail(ImageViewHolder holder, int position) {
        Glide
                .with(context)
                .load("file://" + ((Uri) uris.get(position)).getPath())
                .centerCrop()
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

}
