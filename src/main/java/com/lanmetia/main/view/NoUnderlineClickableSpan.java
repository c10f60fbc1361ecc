/*
 * Clickable span that draws in the paint's link color without an underline; subclasses supply
 * onClick.
 */
package com.lanmetia.main.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderlineClickableSpan extends ClickableSpan {
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}
}
