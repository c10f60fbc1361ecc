// Stand-in for GreedoLayout's GreedoLayoutSizeCalculator (com.fivehundredpx.greedolayout), a layout library no
// registry serves: it fills rows of the content width with items of the aspect ratios its delegate gives,
// adding items to a row until the row is no higher than the maximum row height. A last row that cannot be
// filled keeps the maximum height.
package com.fivehundredpx.greedolayout;

import java.util.ArrayList;
import java.util.List;

public class GreedoLayoutSizeCalculator {

    public interface SizeCalculatorDelegate {
        double aspectRatioForIndex(int index);
    }

    private final SizeCalculatorDelegate delegate;
    private int contentWidth = -1;
    private int maxRowHeight = 600;
    private final List<int[]> sizes = new ArrayList<int[]>();
    private final List<Integer> rowOfItem = new ArrayList<Integer>();
    private final List<Integer> firstOfRow = new ArrayList<Integer>();

    public GreedoLayoutSizeCalculator(SizeCalculatorDelegate delegate) {
        this.delegate = delegate;
    }

    public void setContentWidth(int width) {
        if (width != contentWidth) {
            contentWidth = width;
            reset();
        }
    }

    public void setMaxRowHeight(int height) {
        if (height != maxRowHeight) {
            maxRowHeight = height;
            reset();
        }
    }

    public void reset() {
        sizes.clear();
        rowOfItem.clear();
        firstOfRow.clear();
    }

    /** Width and height of the item at this position. */
    public int[] sizeForChildAtPosition(int position) {
        computeUpTo(position);
        return sizes.get(position);
    }

    public int rowForChildPosition(int position) {
        computeUpTo(position);
        return rowOfItem.get(position);
    }

    public int firstChildPositionForRow(int row) {
        return firstOfRow.get(row);
    }

    private void computeUpTo(int position) {
        if (contentWidth <= 0) {
            throw new IllegalStateException("content width not set");
        }
        while (sizes.size() <= position) {
            computeRow(sizes.size());
        }
    }

    /** Lays out the row that starts at first: items are added until the row is no higher than maxRowHeight. */
    private void computeRow(int first) {
        List<Double> ratios = new ArrayList<Double>();
        double sum = 0;
        double height = maxRowHeight;
        for (int index = first; index < Math.max(itemCount, first + 1); index++) {
            double ratio = delegate.aspectRatioForIndex(index);
            ratios.add(ratio);
            sum += ratio;
            height = contentWidth / sum;
            if (height <= maxRowHeight) {
                break;
            }
        }
        boolean full = height <= maxRowHeight;
        if (!full) {
            height = maxRowHeight;
        }
        int row = firstOfRow.size();
        firstOfRow.add(first);
        int rowHeight = (int) Math.round(height);
        int used = 0;
        for (int i = 0; i < ratios.size(); i++) {
            int width = (int) Math.round(ratios.get(i) * height);
            if (full && i == ratios.size() - 1) {
                width = contentWidth - used;
            }
            used += width;
            sizes.add(new int[] {width, rowHeight});
            rowOfItem.add(row);
        }
    }

    private int itemCount = Integer.MAX_VALUE;

    /** The number of items the delegate has, so that a short last row is known. */
    void setItemCount(int count) {
        if (count != itemCount) {
            itemCount = count;
            reset();
        }
    }
}
