/*
 * Base holder for thumbnail grid cells that turns taps and long presses on the whole item view
 * into FavoritesAdapter.ItemListener calls carrying the holder's current adapter position. Each
 * nested subclass adds only a lookup of its SelectableImageView, by photo_thumbnail or
 * video_thumbnail id, after the base constructor has wired the listeners.
 */
package com.lanmetia.main.viewholder;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanmetia.main.R;
import com.lanmetia.main.core.types.FavoritesAdapter;
import com.lanmetia.main.view.SelectableImageView;

public abstract class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private FavoritesAdapter.ItemListener callback;

    public ThumbnailViewHolder(View v, @Nullable FavoritesAdapter.ItemListener callback) {
        super(v);

        // With a null callback no listeners are attached, so the item view's clicks never reach
        // onClick or onLongClick and the callback field stays null.
        if (callback != null) {
            this.callback = callback;

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, not at bind time, so earlier inserts and removals
        // are reflected; NO_POSITION means the holder no longer maps to an adapter item.
        int adapterPosition = getAdapterPosition();
        if (adapterPosition != RecyclerView.NO_POSITION) {
            this.callback.onItemClick(v, adapterPosition);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int adapterPosition = getAdapterPosition();
        if (adapterPosition != RecyclerView.NO_POSITION) {
            // The listener's answer decides whether the long press is consumed.
            return this.callback.onItemLongClick(v, adapterPosition);
        }

        // Returning false leaves the long press unconsumed when there is no position.
        return false;
    }

    public static class PhotoThumbnailViewHolder extends ThumbnailViewHolder {
        public final SelectableImageView photoThumbnail;

        public PhotoThumbnailViewHolder(View itemView, @Nullable FavoritesAdapter.ItemListener callback) {
            super(itemView, callback);

            photoThumbnail = (SelectableImageView) itemView.findViewById(R.id.photo_thumbnail);
        }
    }

    public static class VideoThumbnailViewHolder extends ThumbnailViewHolder {
        public final SelectableImageView videoThumbnail;

        public VideoThumbnailViewHolder(View itemView, @Nullable FavoritesAdapter.ItemListener callback) {
            super(itemView, callback);

            videoThumbnail = (SelectableImageView) itemView.findViewById(R.id.video_thumbnail);
        }
    }

}
