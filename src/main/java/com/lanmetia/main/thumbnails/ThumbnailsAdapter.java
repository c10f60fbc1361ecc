/*
 * Shows photos as square thumbnails sized to the list's height, loads each photo's HD URL with
 * Glide, and toggles three indicators: trimmed, cover photo according to the Moment, and has
 * faces. It keeps its own copy of the photos and changes it through removeItem and setItems.
 * Stable item IDs come from each photo ID's hash.
 */
package com.lanmetia.main.thumbnails;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lanmetia.main.R;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.viewholder.IndicatorViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of photos as thumbnails.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<IndicatorViewHolder> {

    private final LayoutInflater inflater;
    private final List<Photo> items;
    private final Moment labeler;

    public ThumbnailsAdapter(final Context context, final Moment labeler, @NonNull final List<Photo> items) {
        this.inflater = LayoutInflater.from(context);
        this.labeler = labeler;
        // Copied so that removeItem and setItems never change the caller's list.
        this.items = new ArrayList<>(items);

        setHasStableIds(true);
    }

    /**
     * Photos with equal ID strings get the same item ID, because the ID is the string's hashCode.
     */
    @Override
    public long getItemId(final int position) {
        return items.get(position).getId().hashCode();
    }

    @Override
    public IndicatorViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = inflater.inflate(R.layout.item_thumbnail, parent, false);
        sizeToGroupHeight(v, parent);
        return new IndicatorViewHolder(v);
    }

    /**
     * Makes the cell square with sides equal to the parent's measured height: a 120 px tall list
     * gives 120 by 120 cells. If the parent has not been measured yet, both sides are 0.
     */
    private static void sizeToGroupHeight(final View view, final ViewGroup container) {
        int parentHeight = container.getMeasuredHeight();
        int myWidth = parentHeight;
        int myHeight = parentHeight;
        view.setLayoutParams(new ViewGroup.LayoutParams(myWidth, myHeight));
    }

    @Override
    public void onBindViewHolder(final IndicatorViewHolder holder, final int position) {
        final Photo photo = items.get(position);

        Glide.with(holder.itemView.getContext())
        .load(photo.getHdUrl())
        .into(holder.thumbnail);

        setVisible(holder.favoriteIndicator, photo.isTrimmed());
        setVisible(holder.coverIndicator, labeler.isCoverPhoto(photo));
        setVisible(holder.tagIndicator, !photo.getFaces().isEmpty());
    }

    private void setVisible(final View view, final boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds and removes the photo by equals, and does nothing when it is absent.
     */
    public void removeItem(@NonNull final Photo item) {
        final int pos = items.indexOf(item);
        final boolean success = pos != -1;
        if (success) {
            items.remove(item);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Replaces every item and refreshes the whole list, since no diff is computed.
     */
    public void setItems(final List<Photo> photos) {
        items.clear();
        items.addAll(photos);
        notifyDataSetChanged();
    }
}
