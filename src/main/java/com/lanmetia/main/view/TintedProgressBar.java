/*
 * Applies a color filter to the progress bar's drawables right after each constructor runs, so
 * every way of creating the view gets the same tint.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lanmetia.main.R;

/**
 * Progress bar that tints its indeterminate and progress drawables with the story red color when created.
 */
public class TintedProgressBar extends ProgressBar {

	public TintedProgressBar(Context context) {
		super(context);
		applyTint();
	}

	public TintedProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTint();
	}

	public TintedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyTint();
	}

	public void applyTint() {
		// Either drawable may be absent, so each is checked before filtering.
		if (getIndeterminateDrawable() != null) {
			getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.story_red_one),
				android.graphics.PorterDuff.Mode.SRC_IN);
		}

		if (getProgressDrawable() != null) {
			// MULTIPLY darkens the progress drawable's own colors by the tint, while SRC_IN above
			// replaces the indeterminate drawable's colors and keeps only its alpha.
			getProgressDrawable().setColorFilter(getResources().getColor(R.color.story_red_one), PorterDuff.Mode.MULTIPLY);
		}
	}

}
