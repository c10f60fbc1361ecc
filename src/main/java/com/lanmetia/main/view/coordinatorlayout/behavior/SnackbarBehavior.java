/*
 * Resizes its child so that it ends where a snackbar begins, using the snackbar as its dependency.
 * Each time the snackbar moves, the child's height is set to the parent's height minus the visible
 * part of the snackbar. When the snackbar is removed, the child's height is animated back to the
 * full parent height.
 */
package com.lanmetia.main.view.coordinatorlayout.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class SnackbarBehavior extends CoordinatorLayout.Behavior
{
    /**
     * An easing curve built from the cubic control points (0.4, 0) and (0.2, 1), shared by every
     * instance of this behavior.
     */
    private static final Interpolator interpolator = PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f);

    public SnackbarBehavior() {}

    public SnackbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only snackbar layouts count as dependencies, so the two callbacks below run only for
        // snackbars.
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency)
    {
        // Shrink the child by the visible part of the snackbar
        float offset = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        // Example: a parent 1000 tall and a snackbar 120 tall with translationY 0 give an offset
        // of -120 and a child height of 880. With translationY 120 the snackbar is fully off
        // screen, the offset clamps to 0, and the child gets the full 1000.
        child.getLayoutParams().height = (int) offset + parent.getHeight();
        child.requestLayout();
        // Returning true tells CoordinatorLayout that the child's layout changed.
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, final View child, View dependency)
    {
        // Starts from the child's current, shrunken height rather than from the snackbar's height.
        final ValueAnimator animator = ValueAnimator.ofInt(child.getHeight(), parent.getHeight());
        animator.setInterpolator(interpolator);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Writes each animated value into the layout params, and requests layout so that
                // it takes effect on every frame.
                child.getLayoutParams().height = (int) animation.getAnimatedValue();
                child.requestLayout();
            }
        });
        animator.start();
    }
}
