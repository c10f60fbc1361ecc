/*
 * Sets a SwipeRefreshLayout's progress indicator colors to four app color resources in a fixed
 * order; callers pass in the layout each time.
 */
package com.lanmetia.main.session;

import android.support.v4.widget.SwipeRefreshLayout;

import com.lanmetia.main.R;

/**
 * Applies the app's standard refresh layout colors.
 */
public class RefreshColors {

    public static void applyRefreshColors(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.history_orange, R.color.story_red_one, R.color.pacific_green, R.color.narrative_grey);
    }

}
