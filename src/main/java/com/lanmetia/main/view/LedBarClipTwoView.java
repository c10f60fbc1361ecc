/*
 * Draws a clip image with four LED dots and animates them to show battery level, charging and
 * pairing. setBatteryLevelLedsCount and setCharging store their value and, only when it changed,
 * call refreshAnimations, which decides for each LED whether it pulses, stays lit or is hidden.
 * startPairAnimations instead loops one sequence on the first and last LEDs and another on the
 * middle ones, until a refresh clears the pairing flag. setClipColor swaps the clip drawable for
 * colour codes 1 to 3.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanmetia.main.R;
import com.lanmetia.main.session.AnimationEndListener;

import timber.log.Timber;

/**
 * Displays the clip together with the state of its LED bar.
 */
public class LedBarClipTwoView extends FrameLayout {

    private ImageView clipView;
    /**
     * Index 0 is the lowest level; the last LED doubles as the pair button.
     */
    private ImageView[] ledViews;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * One instance is shared by every pulsing LED.
     */
    private Animation pulseAnimation;

    // Fixed light
    private int ledCount = 0;

    // State
    private boolean charging = false;
    /**
     * True from startPairAnimations until the next refresh; read by the looping end listeners.
     */
    private boolean pairing = false;

    public LedBarClipTwoView(Context context) {
        this(context, null);
    }

    public LedBarClipTwoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LedBarClipTwoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_led_bar_clip_two, this);

        clipView = (ImageView) findViewById(R.id.clip);

        ledViews = new ImageView[4];
        ledViews[0] = (ImageView) findViewById(R.id.led_1);
        ledViews[1] = (ImageView) findViewById(R.id.led_2);
        ledViews[2] = (ImageView) findViewById(R.id.led_3);
        ledViews[3] = (ImageView) findViewById(R.id.led_4);

        // Fill-after keeps the final frame's effect once the animation ends.
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_in);
        fadeInAnimation.setFillAfter(true);

        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_out);
        fadeOutAnimation.setFillAfter(true);

        pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.pulsate_from_invisible);
        pulseAnimation.setFillAfter(true);
    }

    /**
     * Any other code throws IllegalArgumentException and leaves the current drawable in place.
     */
    public void setClipColor(int clipColor) {
        switch (clipColor) {
            case 1: // black
                this.clipView.setImageResource(R.drawable.clip2_dark_led_bar_black);
                break;
            case 2: // white
                this.clipView.setImageResource(R.drawable.clip2_dark_led_bar_white);
                break;
            case 3: // red
                this.clipView.setImageResource(R.drawable.clip2_dark_led_bar_red);
                break;
            default:
                throw new IllegalArgumentException("Invalid clip color: " + clipColor);

        }
    }

    public void setBatteryLevelLedsCount(int batteryLevelLedsCount) {
        // Accepts 0 to 4 lit LEDs inclusive.
        if (batteryLevelLedsCount < 0 || batteryLevelLedsCount > ledViews.length) {
            throw new IllegalArgumentException("Invalid number of LEDs with fixed light");
        }

        // An unchanged value skips the refresh, so running animations are not restarted.
        if (this.ledCount != batteryLevelLedsCount) {
            this.ledCount = batteryLevelLedsCount;
            refreshAnimations();
        }
    }

    public void setCharging(boolean isCharging) {
        if (this.charging != isCharging) {
            this.charging = isCharging;
            refreshAnimations();
        }
    }

    /**
     * Examples with four LEDs: not charging with 2 lights LEDs 0 and 1 and hides 2 and 3; charging
     * with 2 lights 0 and 1, pulses 2 and hides 3; charging with 4 lights 0 to 2 and pulses 3,
     * since the pair button is never fixed on while charging.
     */
    private void refreshAnimations() {
        Timber.d("refreshLedBarAnimations(); isCharging=%b, batteryLevelLedsCount=%d",
                charging, ledCount);
        // Clearing the flag stops pair sequences from restarting when they next end.
        pairing = false;

        final int numLeds = ledViews.length;
        for (int ledLevel = 0; ledLevel < numLeds; ledLevel++) {
            ImageView dot = ledViews[ledLevel];
            boolean isPairButton = (ledLevel == numLeds - 1);
            boolean isFixedOn = ledLevel < ledCount &&
                    (!charging || !isPairButton);
            // The pair button also pulses when charging with every level full, since no LED then
            // has ledLevel equal to ledCount.
            boolean isPulsing = charging &&
                    (ledLevel == ledCount || (isPairButton && ledCount == numLeds));

            if (isPulsing) {
                dot.startAnimation(pulseAnimation);
            } else if (isFixedOn) {
                dot.clearAnimation();
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.clearAnimation();
                // INVISIBLE rather than GONE keeps each dot's place in the layout.
                dot.setVisibility(View.INVISIBLE);
            }
        }

        invalidate();
    }

    public void startPairAnimations() {
        // Set before starting so each end listener keeps restarting its sequence.
        pairing = true;
        final int numLeds = ledViews.length;
        for (int ledLevel = 0; ledLevel < numLeds; ledLevel++) {
            ImageView dot = ledViews[ledLevel];
            boolean isFirst = (ledLevel == 0);
            boolean isLast = (ledLevel == numLeds - 1);
            if (isFirst || isLast) {
                startLedAnimation(dot, R.anim.pair_led_sequence);
            } else {
                // The middle LEDs play the alternate sequence.
                startLedAnimation(dot, R.anim.pair_led_alternate_sequence);
            }
        }
    }

    /**
     * A fresh Animation per view gives each LED its own instance and listener, restarted on end
     * only while pairing is true.
     */
    private void startLedAnimation(final View v, int resId) {
        final Animation anim = AnimationUtils.loadAnimation(
                getContext(), resId);
        // Restart the animation whenever it ends, so it loops while pairing.
        anim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (pairing) {
                    v.startAnimation(anim);
                }
            }
        });

        v.startAnimation(anim);
    }
}
