/*
 * Shows one page of the hardware guide: a title, a body text and either a round avatar or an
 * action icon, chosen by integers passed to newInstance. The factories store these values in the
 * arguments Bundle, onCreate copies them into fields, and onCreateView picks the avatar layout
 * when fragmentType is 1 and the plain slide layout otherwise. In the plain slide, a body text
 * whose resource id equals the battery string gets an inline icon from buildBatteryText, and
 * iconType selects which drawable Glide loads.
 */
package com.lanmetia.main.activity.hardware_guide.slide;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.glide.CircleCropTransformation;
import com.lanmetia.main.preferences.PreferenceStore;

public class HardwareGuideSlideFragment extends BaseFragment
{

    /**
     * createSlideView compares textRes against this id to detect the battery text, so the match is
     * by resource id, not by string content.
     */
    @StringRes
    private static int batteryTextRes = R.string.hardware_guide_clip2_battery_text;

    @StringRes
    private int titleRes;
    @StringRes
    private int textRes;
    /**
     * Picks the action icon in createSlideView: each value from 1 to 5 loads one drawable, and any
     * other value hides the icon.
     */
    private int iconType;
    /**
     * 1 selects the avatar layout; every other value, including the 0 set by the three-argument
     * factory, selects the plain slide layout.
     */
    private int fragmentType;

    /**
     * Passes fragmentType 0, so fragments built here always use the plain slide layout.
     */
    public static HardwareGuideSlideFragment newInstance(@StringRes int titleRes, @StringRes int textRes, int iconType)
    {
        return newInstance(titleRes, textRes, iconType, 0);
    }

    public static HardwareGuideSlideFragment newInstance(@StringRes int titleRes, @StringRes int textRes, int iconType, int fragmentType)
    {
        HardwareGuideSlideFragment fragment = new HardwareGuideSlideFragment();

        // The values go into the arguments Bundle so the fragment system can hand them back when
        // it recreates the fragment; onCreate reads them with the same keys.
        Bundle bundle = new Bundle();
        bundle.putInt("titleRes", titleRes);
        bundle.putInt("textRes", textRes);
        bundle.putInt("iconType", iconType);
        bundle.putInt("fragmentType", fragmentType);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments returns null for an instance not built through a newInstance factory, so
        // this line relies on one of them. A missing key reads as 0.
        titleRes = getArguments().getInt("titleRes");
        textRes = getArguments().getInt("textRes");
        iconType = getArguments().getInt("iconType");
        fragmentType = getArguments().getInt("fragmentType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = null;

        switch (fragmentType)
        {
            case 1: // avatar
                rootView = createAvatarView(inflater, container);
                break;

            default:
                rootView = createSlideView(inflater, container);
                break;
        }

        return rootView;
    }

    private View createAvatarView(LayoutInflater inflater, ViewGroup container)
    {
        View rootView = inflater.inflate(R.layout.fragment_hardware_guide_slide_with_avatar, container, false);

        // With no stored avatar, the image view is hidden rather than left showing only the
        // placeholder.
        if(PreferenceStore.hasAvatar())
        {
            ImageView avatarImageView = (ImageView) rootView.findViewById(R.id.avatar);

            // The avatar_background placeholder shows while the URL loads, and the bitmap is then
            // cropped to a circle before it is set.
            Glide.with(this)
                    .load(PreferenceStore.getAvatarUrl())
                    .placeholder(R.drawable.avatar_background)
                    .transform(new BitmapTransformation[]{new CircleCropTransformation(NarrativeApplication.getInstance())})
                    .into(avatarImageView);
        }
        else
        {
            ImageView avatarImageView = (ImageView) rootView.findViewById(R.id.avatar);
            avatarImageView.setVisibility(View.GONE);
        }

        // set title and text
        TextView titleText = (TextView) rootView.findViewById(R.id.title);
        TextView text = (TextView) rootView.findViewById(R.id.text);

        titleText.setText(titleRes);
        text.setText(textRes);

        return rootView;
    }

    private View createSlideView(LayoutInflater inflater, ViewGroup container)
    {
        View rootView = inflater.inflate(R.layout.fragment_hardware_guide_slide, container, false);

        // set title and text
        TextView titleText = (TextView) rootView.findViewById(R.id.title);
        TextView text = (TextView) rootView.findViewById(R.id.text);

        titleText.setText(titleRes);

        // handle special logic for battery text to add in inline icon
        if (textRes == batteryTextRes)
        {
            text.setText(buildBatteryText());
        }
        else
        {
            text.setText(textRes);
        }

        // icon
        ImageView actionIcon = (ImageView) rootView.findViewById(R.id.action_icon);

        // set icon
        switch (iconType)
        {
            // Each case loads a drawable resource id through Glide, and dontAnimate skips the
            // cross-fade so the icon appears at once.
            case 1:
                Glide.with(this)
                        .load(Integer.valueOf(R.drawable.ic_guide_interval))
                        .dontAnimate()
                        .into(actionIcon);
                break;

            case 2:
                Glide.with(this)
                        .load(Integer.valueOf(R.drawable.ic_guide_battery))
                        .dontAnimate()
                        .into(actionIcon);
                break;

            case 3:
                Glide.with(this)
                        .load(Integer.valueOf(R.drawable.ic_guide_video))
                        .dontAnimate()
                        .into(actionIcon);
                break;

            case 4:
                Glide.with(this)
                        .load(Integer.valueOf(R.drawable.ic_guide_camera))
                        .dontAnimate()
                        .into(actionIcon);
                break;

            case 5:
                Glide.with(this)
                        .load(Integer.valueOf(R.drawable.ic_guide_upload))
                        .dontAnimate()
                        .into(actionIcon);
                break;

            // For values outside 1 to 5, such as 0, GONE removes the icon so it takes no space in
            // the layout.
            default:
                actionIcon.setVisibility(View.GONE);
                break;
        }

        return rootView;
    }

    /**
     * Build the battery text to include an inline icon
     */
    private SpannableStringBuilder buildBatteryText()
    {
        // The span covers characters 8 to 11 of the resolved string, and the ImageSpan draws the
        // drawable in place of those characters. The string must be at least 12 characters long,
        // or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(batteryTextRes));
        Drawable batteryIcon = ContextCompat.getDrawable(getActivity(), R.drawable.notification_icon);
        // An ImageSpan draws the drawable inside its bounds, so the bounds are set to its
        // intrinsic size; the default empty bounds would draw nothing.
        batteryIcon.setBounds(0, 0, batteryIcon.getIntrinsicWidth(), batteryIcon.getIntrinsicHeight());
        builder.setSpan(new ImageSpan(batteryIcon, DynamicDrawableSpan.ALIGN_BASELINE), 8, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }
}
