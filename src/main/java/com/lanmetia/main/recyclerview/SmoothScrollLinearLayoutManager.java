/*
 * Linear layout manager whose smoothScrollTo first jumps close to a distant target, so the
 * animated part covers at most scrollThreshold items, and then animates until the target is
 * aligned to the top.
 */
package com.lanmetia.main.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    public final int scrollThreshold;

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
        scrollThreshold = 10;
    }

    public void smoothScrollTo(RecyclerView recyclerView, int newIndex) {
        PositionScroller scroller;
        // Positive when the target lies above the first visible item; with the first visible item
        // at 50 and a target of 5 the delta is 45, so the list jumps to 15 and animates the last
        // ten items, while a first visible 0 and a target of 40 jump to 30.
        final int indexDelta = findFirstVisibleItemPosition() - newIndex;
        final int pivotIndex;
        if (indexDelta > scrollThreshold) {
            // When before item
            pivotIndex = newIndex + scrollThreshold;
            scrollToPositionWithOffset(pivotIndex, 0);
        } else if (indexDelta < -scrollThreshold) {
            // When after item
            pivotIndex = newIndex - scrollThreshold;
            scrollToPositionWithOffset(pivotIndex, 0);
        }

        scroller = new PositionScroller(recyclerView.getContext());
        scroller.setTargetPosition(newIndex);
        startSmoothScroll(scroller);
    }

    private class PositionScroller extends LinearSmoothScroller {
        public PositionScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the layout manager so the scroller knows the direction toward the
            // target.
            return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // SNAP_TO_START ends the scroll with the target's top edge at the top of the list.
            return SNAP_TO_START;
        }
    }
}
