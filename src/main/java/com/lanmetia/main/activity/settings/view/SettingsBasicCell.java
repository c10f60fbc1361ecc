package com.lanmetia.main.activity.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

/**
 * Row with a title and a subtitle. The child views are found only in onFinishInflate, so the
 * setters work only on a cell inflated from XML, for example through inflate(Context, ViewGroup).
 */
public class SettingsBasicCell extends RelativeLayout {
    private TextView titleView;
    private TextView subtitleView;

    public SettingsBasicCell(Context context) {
        super(context);
    }

    public SettingsBasicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsBasicCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static SettingsBasicCell inflate(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false, the parent only supplies layout params and the caller adds the
        // view itself. The cast holds only if the layout's root element is this class.
        return (SettingsBasicCell) inflater.inflate(R.layout.settings_basic_cell, parent, false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        subtitleView.setText(subTitle);
    }

    @Override
    protected void onFinishInflate() {
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
    }
}
