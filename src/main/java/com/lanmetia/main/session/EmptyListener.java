/*
 * Implements all four nineoldandroids Animator.AnimatorListener callbacks as empty methods, so a
 * subclass or anonymous instance needs to override only the callbacks it uses.
 */
package com.lanmetia.main.session;

public class EmptyListener implements com.nineoldandroids.animation.Animator.AnimatorListener {

    @Override
    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {}

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {}

    @Override
    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {}

    @Override
    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {}
}
