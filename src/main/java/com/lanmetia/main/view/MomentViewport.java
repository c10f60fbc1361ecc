/*
 * For single-pointer events, feeds each touch both to a gesture detector and to a separately set
 * target view, then dispatches it to its own children as usual. The detector reports only taps to
 * the InteractionListener, which must be set before the first touch because onDown calls it
 * unconditionally. A confirmed tap counts only if no interaction was active when the finger went
 * down and the listener reports no lock. ignoreNextTap swallows one such tap. While scroll is
 * locked, or with more than one pointer, neither the detector nor the target sees the event.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MomentViewport extends FrameLayout {

    public interface InteractionListener {
        boolean isInteractionActive();
        void onInteractionStart();
        boolean isInteractionLocked();
        void onTapInteraction();
    }

    private View touchEventsTarget;
    private InteractionListener interactionListener;
    private GestureDetectorCompat gestureDetector;
    private boolean scrollLocked;
    private boolean ignoreNextTap;

    private final GestureDetector.OnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                // Whether an interaction was already active at the last down event; it is read
                // when that gesture's tap is confirmed.
                private boolean consumedOnDown;

                @Override
                public boolean onDown(final MotionEvent e) {
                    consumedOnDown = interactionListener.isInteractionActive();
                    if (consumedOnDown) { interactionListener.onInteractionStart(); }
                    return false;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            if (ignoreNextTap) {
                ignoreNextTap = false;
                return false;
            }
            final boolean canJump = !consumedOnDown && !interactionListener.isInteractionLocked();
            if (canJump) { interactionListener.onTapInteraction(); }
            return false;
        }
    };

    public MomentViewport(Context context) {
        this(context, null);
    }

    public MomentViewport(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentViewport(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.gestureDetector = new GestureDetectorCompat(context, this.gestureListener);
    }

    public void setTouchEventsTarget(final View touchEventsTarget) {
        this.touchEventsTarget = touchEventsTarget;
    }

    public void setOnInteractionListener(final InteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (!scrollLocked && motionEvent.getPointerCount() == 1 && touchEventsTarget != null) {
            gestureDetector.onTouchEvent(motionEvent);
            touchEventsTarget.dispatchTouchEvent(motionEvent);
        }

        return super.dispatchTouchEvent(motionEvent);
    }

    public void setScrollLocked(boolean scrollLocked) {
        this.scrollLocked = scrollLocked;
    }

    public void ignoreNextTap() {
        // Cleared after swallowing exactly one confirmed tap, and stays set until such a tap
        // arrives.
        ignoreNextTap = true;
    }

}
