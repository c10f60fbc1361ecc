package com.lanmetia.main.activity.myclip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

/**
 * A simple text &amp; switch cell for My Clip options
 */
public class SwitchCell extends FrameLayout {
    private TextView titleView;
    private SwitchCompat switchView;
    /**
     * Read from XML in the constructor and applied to titleView once inflation finishes.
     */
    String title;

    public SwitchCell(Context context) {
        this(context, null);
    }

    public SwitchCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchCell,
                defStyleAttr, 0);
        try {
            // Index 0 follows the attribute order in the SwitchCell styleable.
            title = typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }

        inflate(context, R.layout.my_clip_switch_cell, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) getChildAt(0);
        // The layout must put the title at child 0 and the SwitchCompat at child 1, or these casts
        // fail.
        switchView = (SwitchCompat) getChildAt(1);
        titleView.setText(title);
    }

    /**
     * Gets the checked state of a {@code SwitchCell}
     * @return {@code true} if switch button is on, {@code false} otherwise
     */
    public boolean isChecked() {
        return switchView.isChecked();
    }
    /**
     * Sets the title of a {@code SwitchCell}
     * @param text a {@link CharSequence} to set as title
     */
    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * Sets the switch button toggle state for a {@code SwitchCell}
     * @param checked {@code true} for on, {@code false} otherwise
     */
    public void setChecked(Boolean checked) {
        // A null Boolean throws NullPointerException when unboxed here.
        switchView.setChecked(checked);
    }

    /**
     * Sets the {@code SwitchCell} to interactable or not, not interactable sets alpha = 0.4f
     * @param interactable {@code true} for interactable, {@code false} otherwise
     */
    public void setInteractable(boolean interactable) {
        setEnabled(interactable);
        // Disabling the cell does not disable its children, so the switch is disabled explicitly
        // to stop toggling.
        switchView.setEnabled(interactable);
        if(interactable)
            setAlpha(1f);
        else
            setAlpha(0.4f);
    }
}
