/*
 * An ImageSwitcher holding two inflated buttons, shown one at a time, that turns taps into
 * favorite and unfavorite callbacks. Both buttons send clicks to the switcher's own onClick, which
 * dispatches by view id; setDisplayAsFavorite chooses which child is displayed.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;

import com.lanmetia.main.R;

/**
 * A custom component to manage two buttons in order to unfavorite and favorite an item
 */
public class FavoriteButtonSwitcher extends ImageSwitcher implements View.OnClickListener {

    public FavoriteButtonSwitcher(Context context) {
        super(context);
        inflateLayout(null, 0);
    }

    public FavoriteButtonSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(attrs, 0);
    }

    /**
     * Inflates view_favorite_button_switcher as children of this switcher and routes both buttons'
     * clicks to onClick.
     */
    private void inflateLayout(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_favorite_button_switcher, this);
        this.findViewById(R.id.add_favorite).setOnClickListener(this);
        this.findViewById(R.id.remove_favorite).setOnClickListener(this);
    }

    public interface FavoriteClickListener {
        void onFavorite(FavoriteButtonSwitcher view);
        void onUnfavorite(FavoriteButtonSwitcher view);
    }
    @Nullable
    private FavoriteClickListener listener;
    public void setOnFavoriteClickListener(FavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            // add_favorite maps to onFavorite and remove_favorite to onUnfavorite; other ids and a
            // missing listener do nothing.
            switch (v.getId()) {
                case R.id.add_favorite:
                    this.listener.onFavorite(this);
                    break;
                case R.id.remove_favorite:
                    this.listener.onUnfavorite(this);
                    break;
            }
        }
    }

    /**
     * Child index 1 is displayed for a favorite and index 0 otherwise, so the inflated layout's
     * child order decides which button appears.
     */
    public void setDisplayAsFavorite(boolean isFavorite) {
        if (isFavorite) {
            this.setDisplayedChild(1);
        }
        else {
            this.setDisplayedChild(0);
        }
    }

}
