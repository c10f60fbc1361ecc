/*
 * Holds a grid cell's thumbnail plus its favorite, cover and tag indicator images, each found once
 * by id at construction so binding code can set them without repeated findViewById calls.
 */
package com.lanmetia.main.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanmetia.main.R;

public class IndicatorViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final ImageView favoriteIndicator;
    public final ImageView coverIndicator;
    public final ImageView tagIndicator;

    public IndicatorViewHolder(View view) {
        super(view);
        thumbnail =  (ImageView) view.findViewById(R.id.thumbnail);
        favoriteIndicator = (ImageView) view.findViewById(R.id.favorite_indicator);
        coverIndicator =(ImageView) view.findViewById(R.id.cover_indicator);
        tagIndicator =(ImageView) view.findViewById(R.id.tag_indicator);
    }
}
