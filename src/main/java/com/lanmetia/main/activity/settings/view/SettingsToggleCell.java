/*
 * Settings row with a title, a subtitle and a SwitchCompat, all found in onFinishInflate after
 * inflation from settings_toggle_cell. Checked state is read and written straight on the switch,
 * so the cell keeps no copy of it. Enabling or disabling the row is passed on to the switch as
 * well.
 */
package com.lanmetia.main.activity.settings.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

public class SettingsToggleCell extends RelativeLayout {
    private TextView titleView;
    private TextView subtitleView;
    private SwitchCompat toggleView;

    public SettingsToggleCell(Context context) {
        super(context);
    }

    public SettingsToggleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsToggleCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static SettingsToggleCell inflate(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (SettingsToggleCell) inflater.inflate(R.layout.settings_toggle_cell, parent, false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        subtitleView.setText(subTitle);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        toggleView.setEnabled(enabled);
    }

    @Override
    protected void onFinishInflate() {
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        toggleView = (SwitchCompat) findViewById(R.id.toggle);
    }

    /**
     * The parameter sets the checked state, not the enabled state, despite its name. This may fire
     * any change listener attached to the switch.
     */
    public void setChecked(boolean enabled) {
        toggleView.setChecked(enabled);
    }

    public boolean isChecked() {
        return toggleView.isChecked();
    }
}
