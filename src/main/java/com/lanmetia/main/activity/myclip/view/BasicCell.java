package com.lanmetia.main.activity.myclip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

/**
 * A simple text cell for My Clip options
 */
public class BasicCell extends FrameLayout {
    /**
     * Read from XML in the constructor but applied only in onFinishInflate.
     */
    @ColorInt int textColor;
    private String title;
    private TextView titleView;

    public BasicCell(Context context) {
        this(context, null);
    }

    public BasicCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasicCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BasicCell,
                defStyleAttr, 0);
        try {
            // Indices 0 and 1 follow the attribute order in the BasicCell styleable; reordering
            // that declaration swaps these values.
            title = typedArray.getString(0);
            // Defaults to black when the attribute is absent.
            textColor = typedArray.getColor(1, this.getResources().getColor(android.R.color.black));
        } finally {
            typedArray.recycle();
        }

        inflate(context, R.layout.my_clip_basic_cell, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // titleView is assigned only here, so setTitle needs the cell to have been inflated from
        // XML first.
        titleView = (TextView) getChildAt(0);
        titleView.setText(title);
        titleView.setTextColor(textColor);
    }

    /**
     * Sets the title of the {@code BasicCell}
     * @param text a {@link CharSequence} to set as title
     */
    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * Sets the {@code BasicCell} to interactable or not, not interactable sets alpha = 0.4f
     * @param interactable {@code true} for interactable, {@code false} otherwise
     */
    public void setInteractable(boolean interactable) {
        // Alpha 0.4 is the disabled look shared by all My Clip cells.
        setEnabled(interactable);
        if(interactable)
            setAlpha(1f);
        else
            setAlpha(0.4f);
    }
}
