package com.lanmetia.main.activity.myclip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

/**
 * A simple text &amp; text option cell for My Clip options
 */
public class OptionCell extends FrameLayout {
    /**
     * Assigned only in onFinishInflate; the setters and getValue need XML inflation first.
     */
    private TextView titleView, valueView;
    String title, value;

    public OptionCell(Context context) {
        this(context, null);
    }

    public OptionCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionCell,
                defStyleAttr, 0);
        try {
            // Indices 0 and 1 follow the attribute order in the OptionCell styleable.
            title = typedArray.getString(0);
            value = typedArray.getString(1);
        } finally {
            typedArray.recycle();
        }

        // Children 0 and 1 of this layout are read as the title and value views.
        inflate(context, R.layout.my_clip_option_cell, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) getChildAt(0);
        valueView = (TextView) getChildAt(1);
        titleView.setText(title);
        valueView.setText(value);
    }

    /**
     * Sets the title of an {@code OptionCell}
     * @param text a {@link CharSequence} to set as title
     */
    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * Sets the value of an {@code OptionCell}
     * @param text a {@link CharSequence} to set as value
     */
    public void setValue(CharSequence text) {
        valueView.setText(text);
    }

    /**
     * Gets the current value of an {@code OptionCell}
     * @return a {@link CharSequence} representing the current value
     */
    public CharSequence getValue() {
        // Returns the displayed text, so it reflects either the XML value or the last setValue
        // call.
        return valueView.getText();
    }

    /**
     * Sets the {@code OptionCell} to interactable or not, not interactable sets alpha = 0.4f
     * @param interactable {@code true} for interactable, {@code false} otherwise
     */
    public void setInteractable(boolean interactable) {
        // Only the cell itself is disabled here; the child text views keep their own state.
        setEnabled(interactable);
        if(interactable)
            setAlpha(1f);
        else
            setAlpha(0.4f);
    }
}
