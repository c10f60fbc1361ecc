/*
 * Profile header row showing an avatar, a title, a subtitle and moment and photo counts. All five
 * child views are looked up once in onFinishInflate, so every setter and listener method needs a
 * cell inflated from XML, normally through inflate(Context, ViewGroup). The avatar ImageView is
 * handed out rather than filled here, so image loading is left to the caller.
 */
package com.lanmetia.main.activity.settings.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

public class SettingsProfileCell extends RelativeLayout {
    private ImageView avatarView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView momentCountView;
    private TextView photoCountView;

    public SettingsProfileCell(Context context) {
        super(context);
    }

    public SettingsProfileCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsProfileCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static SettingsProfileCell inflate(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (SettingsProfileCell) inflater.inflate(R.layout.settings_profile_cell, parent, false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        subtitleView.setText(subTitle);
    }

    /**
     * Returns null on a cell that was not inflated from XML. Callers load the avatar image into
     * this view themselves.
     */
    public ImageView getAvatarImageView() {
        return avatarView;
    }

    public void setMomentCount(int momentCount) {
        // Html.fromHtml bolds only the number, so a count of 12 renders as a bold "12" followed by
        // plain " moments". Negative counts are printed as given.
        momentCountView.setText(Html.fromHtml("<b>" + momentCount + "</b> moments"));
    }

    public void setPhotoCount(int photoCount) {
        photoCountView.setText(Html.fromHtml("<b>" + photoCount + "</b> photos"));
    }

    @Override
    protected void onFinishInflate() {
        avatarView = (ImageView) findViewById(R.id.avatar);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        momentCountView = (TextView) findViewById(R.id.moment_count);
        photoCountView = (TextView) findViewById(R.id.photo_count);
    }

    public void setOnAvatarClickListener(OnClickListener listener) {
        avatarView.setOnClickListener(listener);
    }

    public void setOnUserDetailsClickListener(OnClickListener listener) {
        // Looks up user_info on every call instead of caching it in onFinishInflate. It throws if
        // the inflated layout has no view with that id.
        View userInfo = findViewById(R.id.user_info);
        userInfo.setOnClickListener(listener);
    }

}
