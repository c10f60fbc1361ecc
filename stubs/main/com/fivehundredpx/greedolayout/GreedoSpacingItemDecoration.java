// Stand-in for GreedoLayout's GreedoSpacingItemDecoration (com.fivehundredpx.greedolayout), a layout library no
// registry serves: puts the given spacing between the items of a row and between rows (not at the edges).
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GreedoSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GreedoSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        // Used with a layout manager other than GreedoLayoutManager, this stub gives zero offsets,
        // while GreedoLayout's decoration throws IllegalArgumentException.
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GreedoLayoutManager)) {
            return;
        }
        GreedoLayoutSizeCalculator calculator = ((GreedoLayoutManager) parent.getLayoutManager()).getSizeCalculator();
        int row = calculator.rowForChildPosition(position);
        if (calculator.firstChildPositionForRow(row) != position) {
            outRect.left = spacing;
        }
        if (row > 0) {
            outRect.top = spacing;
        }
    }
}
