/*
 * Group header row that shows a single title. Its only child view is looked up in onFinishInflate.
 * The cell therefore has to come from inflate(Context, ViewGroup) or another XML inflation before
 * setTitle is called. A cell built with a constructor in code has a null titleView, so setTitle
 * throws NullPointerException.
 */
package com.lanmetia.main.activity.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

public class SettingsGroupTitleCell extends RelativeLayout {
    private TextView titleView;

    public SettingsGroupTitleCell(Context context) {
        super(context);
    }

    public SettingsGroupTitleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsGroupTitleCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates settings_title_cell with attachToRoot false, so parent only supplies layout params
     * and the caller must add the returned cell itself. The cast holds only while that layout's
     * root element is this class.
     */
    public static SettingsGroupTitleCell inflate(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (SettingsGroupTitleCell) inflater.inflate(R.layout.settings_title_cell, parent, false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onFinishInflate() {
        titleView = (TextView) findViewById(R.id.title);
    }
}
