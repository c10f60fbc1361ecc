/*
 * FloatingActionButton subclass with only the XML-inflation constructors and a one-method callback
 * interface; it adds no behaviour of its own.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

public class NarrativeFloatingActionButton extends FloatingActionButton {

    public interface FabActionListener {
        void onActionRequested();
    }

    public NarrativeFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NarrativeFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
