/*
 * Base class for a tooltip overlay with an optional listener. A subclass must assign overlay
 * before show() or hide() is called, because both use it. show() makes the overlay visible and
 * records through PreferenceStore that a session is active. hide() sets it to GONE and then
 * notifies the listener.
 */
package com.lanmetia.main.view.tooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanmetia.main.preferences.PreferenceStore;

public abstract class TooltipOverlayView extends RelativeLayout
{
    protected View overlay;
    protected TooltipListener listener;

    public TooltipOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TooltipOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTooltipListener(TooltipListener listener) {
        this.listener = listener;
    }

    public void show()
    {
        overlay.setVisibility(VISIBLE);
        PreferenceStore.setSessionActive(true);
    }

    public void hide()
    {
        overlay.setVisibility(GONE);
        // The listener is optional, so hide() works with none set.
        if (listener != null)
        {
            listener.onTooltipHidden();
        }
    }

    public interface TooltipListener
    {
        void onTooltipHidden();
        void onButtonClicked();
    }
}
