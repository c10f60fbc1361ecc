/*
 * ViewPager whose swiping can be switched off. While pagingEnabled is false, both touch hooks
 * return false without calling the pager's own handling, so drags are not intercepted from
 * children and do not move pages.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class StoppableViewPager extends ViewPager {

  public StoppableViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Starts true, so paging works until setPagingEnabled(false) is called.
   */
  private boolean pagingEnabled = true;

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (pagingEnabled) {
      return super.onTouchEvent(ev);
    }
    return false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (pagingEnabled) {
      return super.onInterceptTouchEvent(ev);
    }
    return false;
  }

  public void setPagingEnabled(boolean enabled) {
    pagingEnabled = enabled;
  }

  public interface PagingListener {
    void onPagingEnabled();

    void onPagingDisabled();

  }

}
