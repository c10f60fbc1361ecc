/*
 * Binds a media item into a thumbnail view holder: it loads the image with Glide and applies the
 * selectable and selected state. The caller sets the holder and both flags before visiting. The
 * holder must be the photo or video subtype that matches the media, or the cast in the visit
 * method fails. A video's first thumbnail is drawn with a centered play icon on top.
 */
package com.lanmetia.main.w.favoritemedia;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.lanmetia.main.R;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.Thumbnail;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.view.SelectableImageView;
import com.lanmetia.main.viewholder.ThumbnailViewHolder;

import java.util.List;

public class ThumbnailBinder implements MediaVisitor
{
    /**
     * Set through setHolder before each visit. It is cast to the holder subtype of the visited
     * media kind.
     */
    private ThumbnailViewHolder holder;
    private boolean selectable;
    private boolean selected;

    public void setHolder(ThumbnailViewHolder holder) {
        this.holder = holder;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelectable(boolean isSelectable) {
        this.selectable = isSelectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void visitPhoto(Photo photo)
    {
        ThumbnailViewHolder.PhotoThumbnailViewHolder photoHolder =
                (ThumbnailViewHolder.PhotoThumbnailViewHolder) getHolder();
        // DiskCacheStrategy.SOURCE caches the original downloaded data rather than the resized
        // result.
        Glide.with(photoHolder.photoThumbnail.getContext())
                   .load(photo.getUrl())
                   .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                   .into(photoHolder.photoThumbnail);

        // The state is applied right after the load is requested, whether or not the image has
        // arrived yet.
        bindView(photoHolder.photoThumbnail, isSelectable(), isSelected());
    }

    @Override
    public void visitVideo(Video video)
    {
        ThumbnailViewHolder.VideoThumbnailViewHolder videoHolder =
                (ThumbnailViewHolder.VideoThumbnailViewHolder) getHolder();
        List<Thumbnail> thumbnails = video.getThumbnails();
        // A video with no thumbnails loads no image, but its selection state is still applied
        // below.
        if (!thumbnails.isEmpty() ) {
            Thumbnail thumbnail = thumbnails.get(0);
            Glide.with(videoHolder.videoThumbnail.getContext())
                    .load(thumbnail.getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new ImageViewTarget<GlideDrawable>(videoHolder.videoThumbnail)
                    {
                        @Override
                        protected void setResource(GlideDrawable resource) {
                            LayerDrawable drawable = buildLayerDrawable(((ImageView) getView()).getContext(), resource);
                            ((ImageView) getView()).setImageDrawable(drawable);
                        }
                    });
        }
        bindView(videoHolder.videoThumbnail, isSelectable(), isSelected());
    }

    private void bindView(SelectableImageView view, boolean isSelectable, boolean isSelected)
    {
        view.setSelectable(isSelectable);
        view.setSelected(isSelected);
    }

    // Draws the play icon centered over the video thumbnail
    private LayerDrawable buildLayerDrawable(Context context, Drawable background)
    {
        // A fresh icon drawable is fetched from the context on each call.
        Drawable playIcon = ContextCompat.getDrawable(context, R.drawable.ic_video_play);
        if (playIcon instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) playIcon;
            // With center gravity, a bitmap icon keeps its own size in the middle of the layer
            // instead of stretching to fill it. Drawables of other types are left as they are.
            bitmapDrawable.setGravity(Gravity.CENTER);
        }

        // Layers draw in array order, so the thumbnail is at the bottom and the icon on top.
        return new LayerDrawable(new Drawable[] { background, playIcon });
    }

    private ThumbnailViewHolder getHolder() {
        return holder;
    }
}
