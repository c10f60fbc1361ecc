package com.lanmetia.main.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.devspark.robototextview.widget.RobotoTextView;

/**
 * A RobotoTextView whose next click can be kept from reaching its
 * click listener, and which reports whether it is currently handling
 * a touch event.
 */
public class ClickPreventableTextView
    extends RobotoTextView
    implements View.OnClickListener
{
    private boolean skipNextClick;
    private boolean touching;

    private View.OnClickListener clickListener;

    public ClickPreventableTextView(Context context) {
        super(context);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every click arrives here, because setOnClickListener registers this view itself. A pending
     * skip swallows exactly one click.
     */
    @Override
    public void onClick(View view) {
        if (skipNextClick) {
            skipNextClick = false;
        }
        else if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
        super.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The movement method gets the event first so link spans react to touches. getText() must
        // then be a Spannable, or the cast throws.
        if(getMovementMethod() != null)  {
            getMovementMethod().onTouchEvent(this, (Spannable)getText(), event);
        }

        // True only while the superclass handles the event, so code it calls synchronously sees
        // isTouching() as true.
        touching = true;
        boolean result = super.onTouchEvent(event);
        touching = false;

        return result;
    }

    public boolean isTouching() {
        return touching;
    }

    /**
     * Tell the view to not allow the next click event through to
     * the click listener.
     */
    public void ignoreNextClick() {
        this.skipNextClick = true;
    }
}
