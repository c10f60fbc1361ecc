/*
 * Pull-to-refresh container that, when its first child is a ViewGroup, checks only that group's
 * first visible child for room to scroll upward. Any other first child uses the standard check.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * When the first child is a group, its first visible child decides whether content can scroll up.
 */
public class MultipleChildSwipeRefreshLayout extends SwipeRefreshLayout {

    public MultipleChildSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultipleChildSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        boolean canChildScroll = false;
        if (isFirstChildGroup()) {
            canChildScroll = canChildScrollUpInGroup();
        } else {
            canChildScroll = super.canChildScrollUp();
        }
        return canChildScroll;
    }

    private boolean isFirstChildGroup() {
        return getChildAt(0) instanceof ViewGroup;
    }

    /**
     * If no child of the group is visible, the result is false and refresh is allowed; -1 asks
     * about scrolling up. Visible children after the first one are never checked.
     */
    private boolean canChildScrollUpInGroup() {
        boolean canChildScroll = false;
        final ViewGroup childGroup = (ViewGroup)getChildAt(0);
        int index = 0;
        while (index < childGroup.getChildCount()) {
            final View child = childGroup.getChildAt(index++);
            if (child.getVisibility() == View.VISIBLE) {
                canChildScroll = ViewCompat.canScrollVertically(child, -1);
                break;
            }
        }
        return canChildScroll;
    }

}
