/*
 * Draws a divider drawable, taken from the theme's listDivider attribute, after each visible child
 * of a RecyclerView and reserves room for it through item offsets. The constructor reads the
 * drawable and validates the orientation. RecyclerView then calls getItemOffsets to leave a gap
 * below each item (vertical) or right of it (horizontal), and onDraw to paint the divider into
 * that gap. The orientation chosen in setOrientation decides the branch in both.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanmetia.main.session.DisplayUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
  /**
   * Single-entry attribute array, so the drawable is read at index 0 of the TypedArray.
   */
  private static final int[] ATTRS = new int[]{
    android.R.attr.listDivider
  };

  private Drawable divider;
  private int orientation;
  private int leftInset;

  public DividerItemDecoration(Context context, int orientation) {
    // Vertical dividers start this many pixels right of the left padding, converted from 15
    // through DisplayUtils.toPixels; horizontal dividers ignore it.
    leftInset = (int)DisplayUtils.toPixels(15, context);

    TypedArray a = context.obtainStyledAttributes(ATTRS);
    divider = a.getDrawable(0);
    // Recycled right after reading because TypedArray instances are pooled and must not be used
    // after recycle.
    a.recycle();
    setOrientation(orientation);
  }

  public void setOrientation(int orientation) {
    if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
      throw new IllegalArgumentException("invalid orientation");
    }
    this.orientation = orientation;
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent) {
    if (orientation == LinearLayoutManager.VERTICAL) {
      drawVertical(c, parent);
    }
    else {
      drawHorizontal(c, parent);
    }
  }

  public void drawVertical(Canvas c, RecyclerView parent) {
    final int left = parent.getPaddingLeft() + leftInset;
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
      // The divider sits just below the child's bottom margin; with child bottom 100, margin 4 and
      // a 2 px drawable it spans y 104 to 106.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  public void drawHorizontal(Canvas c, RecyclerView parent) {
    final int top = parent.getPaddingTop();
    final int bottom = parent.getHeight() - parent.getPaddingBottom();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
      final int left = child.getRight() + params.rightMargin;
      final int right = left + divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    if (orientation == LinearLayoutManager.VERTICAL) {
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
    else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
  }
}
