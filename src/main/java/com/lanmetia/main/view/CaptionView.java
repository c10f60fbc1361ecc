/*
 * Shows caption text with tappable links, or swaps in an empty spacer when there is no text; the
 * constructor inflates caption_view into itself and keeps both children, and setText toggles which
 * one is visible.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import com.devspark.robototextview.widget.RobotoTextView;
import com.lanmetia.main.R;

public class CaptionView extends LinearLayout {
    private RobotoTextView textView;
    private Space spacer;

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View mainV = inflate(context, R.layout.caption_view, this);

        this.textView = (RobotoTextView) mainV.findViewById(R.id.text);
        // No extra spacing, with line height multiplied by 1.2.
        this.textView.setLineSpacing(0, 1.2f);
        // Lets link spans in the caption respond to taps.
        this.textView.setMovementMethod(LinkMovementMethod.getInstance());

        this.spacer = (Space) mainV.findViewById(R.id.filler);
    }

    public void setText(CharSequence text) {
        // Null and zero-length text both count as empty; the hidden view keeps its old text.
        if (TextUtils.isEmpty(text)) {
            this.textView.setVisibility(GONE);
            this.spacer.setVisibility(VISIBLE);
        }
        else {
            this.textView.setVisibility(VISIBLE);
            this.spacer.setVisibility(GONE);
            this.textView.setText(text);
        }
    }
}
