/*
 * Wraps each of the three image setters in a suppressLayout flag that requestLayout checks, so
 * changing the image through them never requests a new layout, while requests from any other
 * source pass through. The view is therefore not re-measured for a new image's dimensions.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that skips layout requests while its image is being changed.
 */
public class FastImageView extends ImageView {

  /**
   * True only for the duration of an image setter call.
   */
  private boolean suppressLayout;

  public FastImageView(Context context) {
    super(context);
  }

  public FastImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FastImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    suppressLayout = true;
    super.setImageBitmap(bm);
    suppressLayout = false;
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    suppressLayout = true;
    super.setImageDrawable(drawable);
    suppressLayout = false;
  }

  @Override
  public void setImageResource(int resId) {
    suppressLayout = true;
    super.setImageResource(resId);
    suppressLayout = false;
  }

  @Override
  public void requestLayout() {
    if (!suppressLayout) {
      super.requestLayout();
    }
  }
}
