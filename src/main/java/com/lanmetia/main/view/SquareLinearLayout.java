/*
 * RelativeLayout that measures as usual and then makes itself a square of its shorter side; for
 * example, 300 by 200 becomes 200 by 200.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLinearLayout extends RelativeLayout {
    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final int dimension = Math.min(width, height);
        // Children keep the sizes measured against the original specs; they are not measured again
        // for the square.
        setMeasuredDimension(dimension, dimension);
    }
}
