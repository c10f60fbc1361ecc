// Stand-in for GreedoLayout's GreedoLayoutManager (com.fivehundredpx.greedolayout), a layout library no registry
// serves: a vertically scrolling RecyclerView layout manager that places the items in the rows and sizes its
// GreedoLayoutSizeCalculator gives, laying out the items in view.
package com.fivehundredpx.greedolayout;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GreedoLayoutManager extends RecyclerView.LayoutManager {
    private final GreedoLayoutSizeCalculator sizeCalculator;
    private int scrollOffset;
    private int totalHeight;

    public GreedoLayoutManager(GreedoLayoutSizeCalculator.SizeCalculatorDelegate delegate) {
        sizeCalculator = new GreedoLayoutSizeCalculator(delegate);
    }

    public void setMaxRowHeight(int maxRowHeight) {
        sizeCalculator.setMaxRowHeight(maxRowHeight);
        requestLayout();
    }

    GreedoLayoutSizeCalculator getSizeCalculator() {
        return sizeCalculator;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            totalHeight = 0;
            scrollOffset = 0;
            return;
        }
        sizeCalculator.setItemCount(count);
        sizeCalculator.setContentWidth(getWidth() - getPaddingLeft() - getPaddingRight());
        totalHeight = 0;
        for (int i = 0; i < count; i++) {
            if (i == 0 || sizeCalculator.firstChildPositionForRow(sizeCalculator.rowForChildPosition(i)) == i) {
                totalHeight += sizeCalculator.sizeForChildAtPosition(i)[1];
            }
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        fill(recycler, count);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = Math.max(-scrollOffset, Math.min(dy, maxScroll() - scrollOffset));
        scrollOffset += scrolled;
        fill(recycler, state.getItemCount());
        return scrolled;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < getItemCount() && getWidth() > 0) {
            scrollOffset = 0;
            int row = sizeCalculator.rowForChildPosition(position);
            for (int i = 0; i < position; i++) {
                if (sizeCalculator.firstChildPositionForRow(sizeCalculator.rowForChildPosition(i)) == i
                        && sizeCalculator.rowForChildPosition(i) < row) {
                    scrollOffset += sizeCalculator.sizeForChildAtPosition(i)[1];
                }
            }
        }
        requestLayout();
    }

    private int maxScroll() {
        return Math.max(0, totalHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /** Lays out, from the top of the content, the rows that overlap the visible part. */
    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        int visibleTop = scrollOffset;
        int visibleBottom = scrollOffset + getHeight() - getPaddingTop() - getPaddingBottom();
        int rowTop = 0;
        int left = 0;
        int row = 0;
        for (int i = 0; i < count && rowTop < visibleBottom; i++) {
            int itemRow = sizeCalculator.rowForChildPosition(i);
            int[] size = sizeCalculator.sizeForChildAtPosition(i);
            if (itemRow != row) {
                rowTop += sizeCalculator.sizeForChildAtPosition(i - 1)[1];
                left = 0;
                row = itemRow;
                if (rowTop >= visibleBottom) {
                    break;
                }
            }
            if (rowTop + size[1] > visibleTop) {
                View child = recycler.getViewForPosition(i);
                addView(child);
                android.graphics.Rect insets = new android.graphics.Rect();
                calculateItemDecorationsForChild(child, insets);
                child.measure(
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, size[0] - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, size[1] - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
                int top = getPaddingTop() + rowTop - scrollOffset;
                int l = getPaddingLeft() + left;
                layoutDecorated(child, l, top, l + size[0], top + size[1]);
            }
            left += size[0];
        }
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<RecyclerView.ViewHolder>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
