/*
 * Shows a tooltip overlay that is inflated into this layout, with bubble text and button text read
 * from XML attributes. A click on the bubble button is forwarded to the listener inherited from
 * the base class. show() resets the bubble and background from any earlier hide animation, then
 * makes the overlay visible and swallows touches on its background. hide() runs a 200 ms fade and
 * slide and only then calls the base hide(), which sets the overlay to GONE. Touch pass-through is
 * switched back on at the end of that animation.
 */
package com.lanmetia.main.view.tooltips;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.lanmetia.main.R;
import com.lanmetia.main.session.EmptyListener;
import com.lanmetia.main.view.TooltipBubble;

public class FloatingActionButtonTooltipView extends TooltipOverlayView
{
    private String tooltipText;
    private String buttonText;

    private View overlayBackground;
    private TooltipBubble tooltipBubble;

    public FloatingActionButtonTooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context, attrs);
    }

    public FloatingActionButtonTooltipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context, attrs);
    }

    private void setUp(Context context, AttributeSet attrs)
    {
        // No default style attribute and no default style resource are passed, so only the attrs
        // and the theme supply values.
        TypedArray array = context.getTheme()
                                  .obtainStyledAttributes(attrs, R.styleable.FloatingActionButtonTooltipView, 0, 0);
        readAttributes(array);

        // Assigns the inherited overlay field, which the base show() and hide() depend on, and
        // which bindBubble() searches for the bubble.
        overlay = inflate(getContext(), R.layout.floating_action_button_tooltip_overlay, this);
        overlayBackground = overlay.findViewById(R.id.overlay_background);
        bindBubble();
        // Touches pass through the background until show() is called.
        enableTouch();
    }

    private void readAttributes(TypedArray array)
    {
        try
        {
            // Indices 0 and 1 follow the order of the attributes in the styleable. getString
            // returns null for an attribute that is not set.
            tooltipText = array.getString(0);
            buttonText = array.getString(1);
        }
        finally
        {
            // Recycling inside finally returns the TypedArray even if a read throws.
            array.recycle();
        }
    }

    private void bindBubble()
    {
        tooltipBubble = (TooltipBubble) overlay.findViewById(R.id.tooltip_bubble);
        tooltipBubble.setTooltipText(tooltipText);
        tooltipBubble.setButtonText(buttonText);
        tooltipBubble.setButtonOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // No listener may be set, in which case the click is ignored.
                if (listener != null)
                {
                    listener.onButtonClicked();
                }
            }
        });
    }

    @Override
    public void show()
    {
        // hide() leaves the background and bubble faded and slid, so restore them first.
        ViewHelper.setAlpha(overlayBackground, 1.0f);
        ViewHelper.setAlpha(tooltipBubble, 1.0f);
        ViewHelper.setTranslationY(tooltipBubble, 0.0f);
        super.show();
        // While the overlay is shown, the background consumes every touch, so views underneath get
        // none.
        disableTouch();
    }

    @Override
    public void hide()
    {
        AnimatorSet set = new AnimatorSet();
        Resources resources = getContext().getResources();

        // The background has three keyframes, spread evenly over the duration, so it reaches 0.2
        // alpha halfway and 0 at the end.
        ObjectAnimator backgroundFade = ObjectAnimator.ofFloat(overlayBackground, "alpha", new float[]{1.0f, 0.2f, 0.0f});
        ObjectAnimator tooltipBubbleFade = ObjectAnimator.ofFloat(tooltipBubble, "alpha", new float[]{1.0f, 0.0f});
        // The bubble slides down by the tooltip_translation_distance dimension, in pixels, while
        // it fades.
        ObjectAnimator tooltipBubbleSlide = ObjectAnimator.ofFloat(tooltipBubble, "translationY",
                new float[]{0.0f, resources.getDimensionPixelSize(R.dimen.tooltip_translation_distance)});
        set.playTogether(backgroundFade, tooltipBubbleFade, tooltipBubbleSlide);
        set.addListener(new EmptyListener()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Runs only once the animation ends, so the overlay stays visible while it fades.
                // Touch pass-through is restored before the base hide() sets the overlay to GONE
                // and notifies the listener.
                enableTouch();
                FloatingActionButtonTooltipView.super.hide();
            }
        });
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(200L).start();
    }

    private void disableTouch()
    {
        overlayBackground.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true marks the touch as consumed.
                return true;
            }
        });
    }

    private void enableTouch()
    {
        overlayBackground.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
    }
}
