/*
 * Builds a tooltip bubble with text, a button and an optional up or down arrow from XML
 * attributes. Both constructors run init, which reads the attributes into fields, inflates the
 * bubble layout into this view, and then writes the text and arrow setup onto the inflated
 * children. That order matters because bindText and configureArrow read the fields. The public
 * setters later update the fields and the same child views.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

public class TooltipBubble extends LinearLayout {

    private String tooltipText;
    private String buttonText;
    private boolean showArrow;
    private int arrowDirection;
    private int arrowAlignment;
    private View overlayView;

    public TooltipBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TooltipBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.TooltipBubble,
            0, 0);
        readAttributes(a);

        // Inflating with this as root attaches the layout and returns the root, so overlayView
        // refers to this view itself.
        overlayView = TooltipBubble.inflate(context, R.layout.tooltip_overlay_bubble, this);
        bindText();
        configureArrow();
    }

    private void readAttributes(TypedArray a) {
        try {
            // Indexes 0 to 4 follow the order of the TooltipBubble styleable entries; missing
            // strings come back null, and missing values default to no arrow, direction 0 and
            // alignment 0.
            tooltipText = a.getString(0);
            buttonText = a.getString(1);
            showArrow = a.getBoolean(2, false);
            arrowDirection = a.getInteger(3, 0);
            arrowAlignment = a.getInteger(4, 0);

        } finally {
            // Recycled in finally so the pooled TypedArray is returned even if a read throws.
            a.recycle();
        }
    }

    private void bindText() {
        TextView tooltipTV = (TextView) overlayView.findViewById(R.id.tooltip_text);
        tooltipTV.setText(tooltipText);

        Button tooltipButton = (Button) overlayView.findViewById(R.id.tooltip_button);
        tooltipButton.setText(buttonText);
    }

    private void configureArrow() {
        if (showArrow) {
            ImageView upArrow = (ImageView) overlayView.findViewById(R.id.bubble_arrow_up);
            ImageView downArrow = (ImageView) overlayView.findViewById(R.id.bubble_arrow_down);
            // Direction 1 picks the up arrow; every other value, including the default 0, shows
            // the down arrow.
            ImageView visibleArrow = arrowDirection == 1 ? upArrow : downArrow;
            visibleArrow.setVisibility(VISIBLE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) visibleArrow.getLayoutParams();
            // Alignment 1 puts the arrow at the start, 2 at the end, and any other value centres
            // it.
            switch (arrowAlignment) {
                case 1:
                    params.gravity = Gravity.START;
                    break;
                case 2:
                    params.gravity = Gravity.END;
                    break;
                default:
                    params.gravity = Gravity.CENTER_HORIZONTAL;
            }
            visibleArrow.setLayoutParams(params);
        }

    }

    public void setButtonOnClickListener(OnClickListener buttonOnClickListener) {
        overlayView.findViewById(R.id.tooltip_button).setOnClickListener(buttonOnClickListener);
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
        TextView tooltipTV = (TextView) overlayView.findViewById(R.id.tooltip_text);
        tooltipTV.setText(tooltipText);
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
        Button tooltipButton = (Button) overlayView.findViewById(R.id.tooltip_button);
        tooltipButton.setText(buttonText);
    }
}
