package com.lanmetia.main.activity.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

/**
 * There is no inflate(Context, ViewGroup) here. textView and iconView are set only in onFinishInflate, so setText
 * and setIcon throw NullPointerException on a cell that was built in code.
 */
public class SettingsBasicInfoCell extends RelativeLayout {
    private TextView textView;
    private ImageView iconView;

    public SettingsBasicInfoCell(Context context) {
        super(context);
    }

    public SettingsBasicInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsBasicInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIcon(int drawableResId) {
        iconView.setImageResource(drawableResId);
    }

    @Override
    protected void onFinishInflate() {
        textView = (TextView) this.findViewById(R.id.text);
        iconView = (ImageView) this.findViewById(R.id.icon);
    }
}
