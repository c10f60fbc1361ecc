/*
 * Produces in factory a ViewHolderFactory for the visited media kind. That factory inflates the
 * matching favorite layout and wraps it in a photo or video thumbnail holder, passing along the
 * item listener, which may be null. Each visit creates a new anonymous factory, which does not
 * keep the media item.
 */
package com.lanmetia.main.w.favoritemedia;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetia.main.R;
import com.lanmetia.main.core.types.FavoritesAdapter;
import com.lanmetia.main.core.types.ViewHolderFactory;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.viewholder.ThumbnailViewHolder;

public class ViewHolderFactoryVisitor implements MediaVisitor
{
    public ViewHolderFactory factory;

    @Override
    public void visitPhoto(Photo photo)
    {
        // createViewHolder delegates to a typed helper method. The helper is not part of the
        // interface, so it can only be reached through createViewHolder.
        factory = new ViewHolderFactory()
        {
            @Override
            public ThumbnailViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent,
                                                        @Nullable FavoritesAdapter.ItemListener itemListener)
            {
                return createPhotoViewHolder(inflater, parent, itemListener);
            }

            public ThumbnailViewHolder.PhotoThumbnailViewHolder createPhotoViewHolder(LayoutInflater inflater, ViewGroup parent,
                                                                  @Nullable FavoritesAdapter.ItemListener itemListener)
            {
                // With attachToRoot set to false, the parent only supplies layout params, and the
                // view is returned unattached.
                View itemView = inflater.inflate(R.layout.view_favorite_photo, parent, false);
                return new ThumbnailViewHolder.PhotoThumbnailViewHolder(itemView, itemListener);
            }
        };
    }

    @Override
    public void visitVideo(Video video)
    {
        // Mirrors the photo factory, using the video layout and the video holder.
        factory = new ViewHolderFactory()
        {
            @Override
            public ThumbnailViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent,
                                                        @Nullable FavoritesAdapter.ItemListener itemListener)
            {
                return createVideoViewHolder(inflater, parent, itemListener);
            }

            public ThumbnailViewHolder.VideoThumbnailViewHolder createVideoViewHolder(LayoutInflater inflater, ViewGroup parent,
                                                                  @Nullable FavoritesAdapter.ItemListener itemListener)
            {
                // As with the photo layout, the parent gives layout params only and the view is
                // not attached.
                View itemView = inflater.inflate(R.layout.view_favorite_video, parent, false);
                return new ThumbnailViewHolder.VideoThumbnailViewHolder(itemView, itemListener);
            }
        };
    }
}
