/*
 * Toolbar for favorites with share, download and favorite-switcher buttons plus a progress bar,
 * all routed to the base class handlers. The switcher always starts in the favorite state. The
 * host must implement LayoutHost and is told each time the toolbar's root height changes, with the
 * new value kept in the inherited height field.
 */
package com.lanmetia.main.toolbar;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lanmetia.main.R;
import com.lanmetia.main.view.FavoriteButtonSwitcher;

public class FavoritesToolbarFragment extends BaseToolbarFragment {

    private LayoutHost host;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Unlike the ActionListener cast in the base class, this one is not caught, so a host
        // without LayoutHost fails on attach.
        host = (LayoutHost) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorites_toolbar, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        shareButton = v.findViewById(R.id.share);
        downloadButton = v.findViewById(R.id.download);
        favoriteSwitcher = (FavoriteButtonSwitcher) v.findViewById(R.id.favorite_switcher);

        shareButton.setOnClickListener(this);
        shareButton.setOnLongClickListener(this);
        downloadButton.setOnClickListener(this);
        downloadButton.setOnLongClickListener(this);
        // Items in this toolbar are already favorites, so the switcher starts in the favorite
        // state.
        favoriteSwitcher.setDisplayAsFavorite(true);
        favoriteSwitcher.setOnFavoriteClickListener(this);
        favoriteSwitcher.setOnLongClickListener(this);

        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layout changes fire on every relayout, so the host is notified only on a real
                // change: 0 to 56 calls onHeightChanged, and a later relayout still at 56 does
                // not.
                if (height != view.getHeight()) {
                    height = view.getHeight();
                    host.onHeightChanged();
                }
            }
        });

        return v;
    }
}
