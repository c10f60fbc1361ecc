/*
 * Shows a clip image with a USB cable image set against its right edge; after the layout is
 * inflated, a global layout listener keeps moving the cable's x to the clip's x plus its width.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmetia.main.R;

public class ClipChargingView extends RelativeLayout {
    private ImageView clip;
    private ImageView usbCable;

    public ClipChargingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View mainV = inflate(context, R.layout.view_clip_charging, this);

        this.clip = (ImageView) mainV.findViewById(R.id.clip);
        this.usbCable = (ImageView) mainV.findViewById(R.id.usb_cable);

        alignCable();
    }

    /**
     * Positions are only known after layout, so the work is deferred; the listener stays
     * registered and reapplies on every layout pass, tracking size changes.
     */
    private void alignCable() {
        this.usbCable.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                usbCable.setX(clip.getX() + clip.getWidth());
            }
        });
    }
}
