/*
 * A RelativeLayout that inflates view_clip_uploading into itself and adds no behaviour of its own.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanmetia.main.R;

public class ClipUploadingView extends RelativeLayout {
    public ClipUploadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_clip_uploading, this);
    }
}
