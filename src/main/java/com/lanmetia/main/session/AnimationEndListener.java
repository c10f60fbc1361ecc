/*
 * Leaves only onAnimationEnd abstract, so each subclass must supply it while start and repeat
 * events are ignored.
 */
package com.lanmetia.main.session;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener for callers that only act when the animation ends.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
