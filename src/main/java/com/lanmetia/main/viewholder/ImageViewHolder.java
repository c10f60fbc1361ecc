/*
 * RecyclerView holder whose item view is itself the ImageView, exposed directly as imageView.
 */
package com.lanmetia.main.viewholder;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public ImageViewHolder(ImageView view) {
        super(view);
        this.imageView = view;
    }
}
