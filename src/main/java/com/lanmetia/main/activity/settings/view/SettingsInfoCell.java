/*
 * Row with a small title and a big title, both TextViews found in onFinishInflate.
 * inflate(Context, ViewGroup) returns an unattached cell built from settings_info_cell, and the
 * two setters only have views to write to after such an inflation.
 */
package com.lanmetia.main.activity.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

public class SettingsInfoCell extends RelativeLayout {
    private TextView titleView;
    private TextView bigTitleView;

    public SettingsInfoCell(Context context) {
        super(context);
    }

    public SettingsInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static SettingsInfoCell inflate(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (SettingsInfoCell) inflater.inflate(R.layout.settings_info_cell, parent, false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * bigTitleView stays null until onFinishInflate has run, so this throws on a cell created with
     * a constructor in code.
     */
    public void setBigTitle(String bigTitle) {
        bigTitleView.setText(bigTitle);
    }

    @Override
    protected void onFinishInflate() {
        titleView = (TextView) findViewById(R.id.title);
        bigTitleView = (TextView) findViewById(R.id.big_title);
    }
}
