/*
 * Runs a six-page swipeable hardware tour whose slide texts depend on the clip version passed in
 * the intent and on whether an account is in use. As the pager scrolls, one listener moves, fades
 * and swaps the shared views outside the pager: the clip images, the checkmark, the page indicator
 * and the main action button. Each view's position is computed from the scroll pixel offset, so it
 * tracks the finger rather than animating on its own. The clip's start and end heights are
 * measured from the laid-out views once the window gains focus. Those heights and the views'
 * translations are saved and restored across recreation.
 */
package com.lanmetia.main.activity.hardware_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.hardware_guide.slide.HardwareGuideSlideFragment;
import com.lanmetia.main.activity.myclip.MyClipActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.view.ClipUploadingView;

import me.relex.circleindicator.CircleIndicator;

public class HardwareGuideActivity extends BaseActivity
{
    private ViewPager viewPager;
    private ImageView clipImage;
    private ImageView clipProfileImage;
    private CircleIndicator pageIndicator;
    private Button actionButton;
    private View.OnClickListener actionButtonClickListener;
    private ClipUploadingView clipUploadingView;
    private ImageView checkmarkImage;

    /**
     * Screen Y of the front clip image on page 0 and of the side profile image; 0f means not yet
     * measured, and while both are 0f the clip does not move vertically.
     */
    private float clipBottomY = 0f;
    private float clipTopY = 0f;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; renaming one side
     * alone would silently fall back to the current view values on restore.
     */
    private final String clipTranslationYKey = "clipTranslationY";
    private final String checkmarkTranslationXKey = "checkmarkTranslationX";
    private final String checkmarkTranslationYKey = "checkmarkTranslationY";
    private final String buttonTranslationXKey = "buttonTranslationX";
    private final String buttonTranslationYKey = "buttonTranslationY";
    private final String indicatorTranslationXKey = "indicatorTranslationX";
    private final String clipTranslationBottomYKey = "clipTranslationBottomY";
    private final String clipTranslationTopYKey = "clipTranslationTopY";

    /**
     * Static so the adapter holds no reference to the activity; it maps each of the fixed six
     * positions to a newly built slide fragment.
     */
    private static class GuidePagerAdapter extends FragmentPagerAdapter
    {

        private int clipVersion;

        public GuidePagerAdapter(FragmentManager fm, int clipVersion)
        {
            super(fm);
            this.clipVersion = clipVersion;
        }

        @Override
        public Fragment getItem(int position)
        {
            HardwareGuideSlideFragment fragment = null;
            // version 1 gets the first Clip's slides, every other version the second Clip's
            if (clipVersion != 1)
            {
                // Any version other than 1, including the 0 that onCreate uses when the extra is
                // missing, lands here.
                switch (position)
                {
                    case 0:
                        fragment = HardwareGuideSlideFragment.newInstance(
                                R.string.hardware_guide_clip2_setup_complete_title,
                                R.string.hardware_guide_clip2_setup_complete_text,
                                0,
                                1);
                        break;
                    case 1:
                        fragment = HardwareGuideSlideFragment.newInstance(
                                R.string.hardware_guide_clip2_always_on_title,
                                R.string.hardware_guide_clip2_always_on_text,
                                4);
                        break;
                    case 2:
                        // The account flag is read when getItem runs, and FragmentPagerAdapter
                        // calls getItem only when the fragment manager has no fragment for that
                        // position yet, so a later change does not swap an already created slide.
                        if (!PreferenceStore.isUsingAccount())
                        {
                            fragment = HardwareGuideSlideFragment.newInstance(
                                    R.string.hardware_guide_clip2_battery_title,
                                    R.string.hardware_guide_clip2_battery_text_no_account,
                                    2);
                        } else
                        {
                            fragment = HardwareGuideSlideFragment.newInstance(
                                    R.string.hardware_guide_clip2_battery_title,
                                    R.string.hardware_guide_clip2_battery_text,
                                    2);
                        }
                        break;
                    case 3:
                        fragment = HardwareGuideSlideFragment.newInstance(
                                R.string.hardware_guide_clip2_automatic_photos_title,
                                R.string.hardware_guide_clip2_automatic_photos_text,
                                1);
                        break;
                    case 4:
                        fragment = HardwareGuideSlideFragment.newInstance(
                                R.string.hardware_guide_clip2_capture_video_title,
                                R.string.hardware_guide_clip2_manually_take_video_text,
                                3);
                        break;
                    case 5:
                        if (PreferenceStore.isUsingAccount())
                        {
                            fragment = HardwareGuideSlideFragment.newInstance(
                                    R.string.hardware_guide_clip2_upload_title,
                                    R.string.hardware_guide_clip2_upload_text,
                                    5);
                        } else
                        {
                            fragment = HardwareGuideSlideFragment.newInstance(
                                    R.string.hardware_guide_clip_transfer_title,
                                    R.string.hardware_guide_clip_transfer_text,
                                    5);
                        }
                        break;
                }
            } else
            {
                switch (position)
                {
                    case 0:
                        fragment = HardwareGuideSlideFragment.newInstance(
                                R.string.hardware_guide_clip1_all_set_title,
                                R.string.hardware_guide_clip1_all_set_text,
                                0,
                                1);
                        break;
                    case 1:
                        fragment = HardwareGuideSlideFragment.newInstance(
                                R.string.hardware_guide_clip1_always_on_title,
                                R.string.hardware_guide_clip1_always_on_text,
                                4);
                        break;
                    case 2:
                        fragment = HardwareGuideSlideFragment.newInstance(
                                R.string.hardware_guide_clip1_battery_title,
                                R.string.hardware_guide_clip1_battery_text,
                                2);
                        break;
                    case 3:
                        fragment = HardwareGuideSlideFragment.newInstance(
                                R.string.hardware_guide_clip1_automatic_photos_title,
                                R.string.hardware_guide_clip1_automatic_photos_text,
                                1);
                        break;
                    case 4:
                        fragment = HardwareGuideSlideFragment.newInstance(
                                R.string.hardware_guide_clip1_capture_photo_title,
                                R.string.hardware_guide_clip1_manually_take_photo_text,
                                4);
                        break;
                    case 5:
                        if (PreferenceStore.isUsingAccount())
                        {
                            fragment = HardwareGuideSlideFragment.newInstance(
                                    R.string.hardware_guide_clip1_upload_title,
                                    R.string.hardware_guide_clip1_upload_text,
                                    5);
                        } else
                        {
                            fragment = HardwareGuideSlideFragment.newInstance(
                                    R.string.hardware_guide_clip_transfer_title,
                                    R.string.hardware_guide_clip_transfer_text,
                                    5);
                        }
                        break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount()
        {
            // Must stay in step with the six cases in each switch above and with the page numbers
            // hard-coded in the scroll and visibility handlers below.
            return 6;
        }
    }

    /**
     * The two extra keys written here are the ones onCreate reads back; clipVersion 1 selects the
     * first Clip's slides and any other value the second Clip's.
     */
    public static void start(Context context, int clipVersion, String eventOrigin)
    {
        final Intent intent = new Intent(context, HardwareGuideActivity.class);
        intent.putExtra("clipVersion", clipVersion);
        intent.putExtra("eventOrigin", eventOrigin);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_hardware_guide);

        final int clipVersion = getIntent().getIntExtra("clipVersion", 0);
        final String eventOrigin = getIntent().getStringExtra("eventOrigin");

        // Must run before setupPager, because updateButtonForPage reinstalls the listener built
        // here whenever page 0 scrolls; the listener reads viewPager only on click, by which time
        // setupPager has assigned it.
        setupActionButton();
        setupClipImages(clipVersion);
        setupPager(clipVersion);

        AnalyticsTracker.trackOnboardingHardwareGuideStart(eventOrigin);
    }

    private void setupActionButton()
    {
        actionButton = findViewById(R.id.main_action_button);

        // Kept in a field so that scrolling back to page 0 can reattach it after page 4 has
        // replaced the button's listener.
        actionButtonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                viewPager.setCurrentItem(1);
            }
        };

        actionButton.setOnClickListener(actionButtonClickListener);
    }

    /*
    The Clip Uploading view draws on top of the clip to get the effect of the glowing
    LED on the clip window. It does not need to be moved around the screen. It only appears
    on the last slide.
     */
    private void setupClipImages(int clipVersion)
    {
        clipImage = findViewById(R.id.clip);
        clipProfileImage = findViewById(R.id.clip_profile);

        clipUploadingView = findViewById(R.id.clip_uploading);

        ImageView clipUploadingImage = clipUploadingView.findViewById(R.id.clip);
        checkmarkImage = findViewById(R.id.checkmark);

        int resourceColor;
        int resourceSide;
        int resourceLed;
        // Color values 0 and 1 pick the black images, 3 the red ones, and any other value the
        // white ones; each branch sets all three resources so they always match.
        switch (ClipPreferences.getColor())
        {
            case 0:
            case 1:
                resourceColor = R.drawable.img_clip_black;
                resourceSide = R.drawable.img_clip_black_side;
                resourceLed = R.drawable.clip2_dark_led_bar_black;
                break;
            case 3:
                resourceColor = R.drawable.img_clip_red;
                resourceSide = R.drawable.img_clip_red_side;
                resourceLed = R.drawable.clip2_dark_led_bar_red;
                break;
            default:
                resourceColor = R.drawable.img_clip_white;
                resourceSide = R.drawable.img_clip_white_side;
                resourceLed = R.drawable.clip2_dark_led_bar_white;
                break;
        }
        clipImage.setImageResource(resourceColor);
        clipProfileImage.setImageResource(resourceSide);
        clipUploadingImage.setImageResource(resourceLed);
    }

    private void setupPager(int clipVersion)
    {
        pageIndicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.pager);

        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), clipVersion);

        viewPager.setAdapter(pagerAdapter);
        // With six pages and a limit of three on each side, every page stays alive while the user
        // is on page 2 or 3, so the slides are not rebuilt mid-tour.
        viewPager.setOffscreenPageLimit(3);
        pageIndicator.setViewPager(viewPager);
        // Hides the indicator's first child view so the opening page shows no dot, which fits the
        // indicator being slid off screen on page 0.
        pageIndicator.getChildAt(0).setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // position is the leftmost visible page and positionOffsetPixels runs from 0 up to
                // the pager width as the next page slides in, so every helper here derives its
                // view's placement from that pair.
                translateButtonOnScroll(position, positionOffsetPixels);
                translateIndicatorOnScroll(position, positionOffsetPixels);
                translateClipOnScroll(position, positionOffsetPixels);
                translateCheckmarkOnScroll(position, positionOffsetPixels);

                // Runs on every scroll callback, so on pages 0 and 4 the text and listener are
                // reset repeatedly; page 4 gets a fresh listener object each time.
                updateButtonForPage(position);
            }

            @Override
            public void onPageSelected(int position)
            {
                // Called only on a page change, not for the first page, so the initial visibility
                // of the three clip views comes from the layout.
                updateClipVisibility(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    private void translateButtonOnScroll(int position, int positionOffsetPixels)
    {
        // Page 0: the button slides left with the page; page 4: it stays horizontally in place and
        // rises from below as page 5 comes in; page 5: horizontally in place; pages 1 to 3: parked
        // one pager width to the left, off screen.
        switch (position)
        {
            case 0:
                offsetButtonX(positionOffsetPixels);
                break;
            case 4:
                translateButton(positionOffsetPixels);
                break;
            case 5:
                actionButton.setTranslationX(0f);
                break;
            default:
                actionButton.setTranslationX(-viewPager.getWidth());
                break;
        }
    }

    private void translateClipOnScroll(int position, int positionOffsetPixels)
    {
        // Only while page 0 is leftmost does the clip move gradually; on every later page it is
        // pinned at the top position.
        switch (position)
        {
            case 0:
                translateClipY(positionOffsetPixels);
                break;
            default:
                moveClipToTop();
                break;
        }
    }

    private void translateIndicatorOnScroll(int position, int positionOffsetPixels)
    {
        // On page 0 the indicator starts one pager width to the right and slides in with page 1;
        // other pages reset it to 0, except page 5, which fades it instead and leaves its
        // translation as it was.
        switch (position)
        {
            case 0:
                offsetIndicatorX(positionOffsetPixels);
                break;
            case 5:
                fadeIndicator(positionOffsetPixels);
                break;
            default:
                pageIndicator.setTranslationX(0f);
        }
    }

    private void translateCheckmarkOnScroll(int position, int positionOffsetPixels)
    {
        // The checkmark fades and slides out with page 0 and is held one pager width to the left
        // on every other page.
        switch (position)
        {
            case 0:
                fadeCheckmark(positionOffsetPixels);
                offsetCheckmarkX(positionOffsetPixels);
                break;
            default:
                checkmarkImage.setTranslationX(-viewPager.getWidth());
        }
    }


    private void updateButtonForPage(int position)
    {
        // Pages other than 0 and 4 leave the button's text and listener as they were, so page 5
        // keeps the listener installed for page 4.
        if (position == 0)
        {
            actionButton.setText(R.string.hardware_guide_take_the_tour_button_text);
            actionButton.setOnClickListener(actionButtonClickListener);
        } else if (position == 4)
        {
            if (PreferenceStore.isUsingAccount())
            {
                actionButton.setText(R.string.hardware_guide_take_me_to_the_app_button_text);
                actionButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                        AnalyticsTracker.trackOnboardingHardwareGuideGotoApp();
                    }
                });
            } else
            {
                actionButton.setText(R.string.hardware_guide_take_me_to_the_app_button_text);
                actionButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The account flag is checked again at tap time, so if it has become true
                        // since the listener was attached, the tap behaves like the account branch
                        // above instead of opening MyClipActivity.
                        if (PreferenceStore.isUsingAccount())
                        {
                            finish();
                            AnalyticsTracker.trackOnboardingHardwareGuideGotoApp();
                        } else
                        {
                            Intent intent = MyClipActivity.newIntent(HardwareGuideActivity.this);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        }
    }

    private void translateButton(int positionOffsetPixels)
    {
        actionButton.setTranslationX(0);

        // translate the button up from offscreen as the page scrolls in
        final float maxTranslation = actionButton.getHeight() * 1.5f;
        // Example: a 100 px button gives a maxTranslation of 150; at half a page (fraction 0.5) it
        // sits 75 px down, and it reaches 0 as the fraction approaches 1.
        final float yTranslation = maxTranslation - getPageFraction(positionOffsetPixels) * maxTranslation;
        actionButton.setTranslationY(yTranslation);
    }

    private void offsetButtonX(int positionOffsetPixels)
    {
        // Negating the offset moves the button left exactly as far as the page content, so it
        // appears fixed to page 0.
        actionButton.setTranslationX(-positionOffsetPixels);
        actionButton.setTranslationY(0);
    }

    private void offsetIndicatorX(int positionOffsetPixels)
    {
        // Example: with a 1080 px pager and a 270 px offset the indicator sits 810 px right of its
        // layout spot; at rest on page 0 it is a full width away.
        final float indicatorPeekAmount = viewPager.getWidth() - positionOffsetPixels;
        pageIndicator.setTranslationX(indicatorPeekAmount);
    }

    private void translateClipY(int positionOffsetPixels)
    {
        // Moves up by a share of the gap between the two recorded heights; with bottom 900, top
        // 300 and fraction 0.5 the translation is -300, and at fraction 1 it is -600, matching
        // moveClipToTop.
        float deltaY = (clipBottomY - clipTopY) * getPageFraction(positionOffsetPixels);

        clipImage.setTranslationY(-deltaY);
    }

    private void moveClipToTop()
    {
        float deltaY = clipBottomY - clipTopY;

        clipImage.setTranslationY(-deltaY);
    }

    private void fadeIndicator(int positionOffsetPixels)
    {
        // Alpha goes from 1 at no offset down toward 0 as the offset approaches a full page width.
        pageIndicator.setAlpha((float) (1.0 - getPageFraction(positionOffsetPixels)));
    }

    private void fadeCheckmark(int positionOffsetPixels)
    {
        checkmarkImage.setAlpha((float) (1.0 - getPageFraction(positionOffsetPixels)));
    }

    private void offsetCheckmarkX(int positionOffsetPixels)
    {
        // The -width/2 term keeps the checkmark centered on its layout position, as
        // centerCheckmark does, and the offset term carries it left with page 0.
        checkmarkImage.setTranslationX(-(checkmarkImage.getWidth() / 2) - positionOffsetPixels);
    }

    private float getPageFraction(int positionOffsetPixels)
    {
        // Converts the pixel offset to a 0 to 1 share of the pager width; for example 540 px of a
        // 1080 px pager gives 0.5.
        return (float) positionOffsetPixels / viewPager.getWidth();
    }

    private void updateClipVisibility(int page)
    {
        // Pages 0, 1, 3 and 4 show the front image, page 2 the side profile, and page 5 the
        // uploading view drawn over the clip.
        switch (page)
        {
            case 0:
            case 1:
            case 3:
            case 4:
                clipImage.setVisibility(View.VISIBLE);
                clipProfileImage.setVisibility(View.INVISIBLE);
                clipUploadingView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                clipImage.setVisibility(View.INVISIBLE);
                clipProfileImage.setVisibility(View.VISIBLE);
                clipUploadingView.setVisibility(View.INVISIBLE);
                break;
            case 5:
                clipImage.setVisibility(View.INVISIBLE);
                clipProfileImage.setVisibility(View.INVISIBLE);
                clipUploadingView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // bring the ViewPager to the front when past the first page
        if (viewPager.getCurrentItem() > 0)
        {
            viewPager.bringToFront();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Heights are measured only on page 0, where the clip has not yet been translated, because
        // getY includes translation and would otherwise record a shifted position.
        if (viewPager.getCurrentItem() == 0)
        {
            recordClipPositions();
        }
        // Runs on every focus change; the translation check inside keeps it from undoing a scroll
        // offset already applied.
        centerCheckmark();
    }

    private void recordClipPositions()
    {
        // Each value is written only while it is still 0f, so later focus changes do not
        // re-measure; values restored from the bundle arrive before the window gains focus and are
        // therefore kept.
        if (clipBottomY == 0f)
        {
            clipBottomY = clipImage.getY();
        }

        if (clipTopY == 0f)
        {
            clipTopY = clipProfileImage.getY();
        }
    }

    private void centerCheckmark()
    {
        // Make checkmark centered
        if (checkmarkImage.getTranslationX() == 0)
        {
            // Java's unary minus binds before the division, so this is (-width)/2, which truncates
            // toward zero and gives the same result as -(width/2), for example -50 for a 101 px
            // image.
            checkmarkImage.setTranslationX(-checkmarkImage.getWidth() / 2);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // The recorded heights are saved along with the translations so the clip keeps the same
        // travel distance after recreation, even if it is recreated away from page 0.
        bundle.putFloat(clipTranslationYKey, clipImage.getTranslationY());
        bundle.putFloat(checkmarkTranslationXKey, checkmarkImage.getTranslationX());
        bundle.putFloat(checkmarkTranslationYKey, checkmarkImage.getTranslationY());
        bundle.putFloat(buttonTranslationXKey, actionButton.getTranslationX());
        bundle.putFloat(buttonTranslationYKey, actionButton.getTranslationY());
        bundle.putFloat(indicatorTranslationXKey, pageIndicator.getTranslationX());
        bundle.putFloat(clipTranslationBottomYKey, clipBottomY);
        bundle.putFloat(clipTranslationTopYKey, clipTopY);

        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Each read falls back to the view's current value, so a missing key leaves that view
        // where onCreate put it.
        clipImage.setTranslationY(savedInstanceState.getFloat(clipTranslationYKey, clipImage.getTranslationY()));
        checkmarkImage.setTranslationX(savedInstanceState.getFloat(checkmarkTranslationXKey, checkmarkImage.getTranslationX()));
        checkmarkImage.setTranslationY(savedInstanceState.getFloat(checkmarkTranslationYKey, checkmarkImage.getTranslationY()));
        actionButton.setTranslationX(savedInstanceState.getFloat(buttonTranslationXKey, actionButton.getTranslationX()));
        actionButton.setTranslationY(savedInstanceState.getFloat(buttonTranslationYKey, actionButton.getTranslationY()));
        pageIndicator.setTranslationX(savedInstanceState.getFloat(indicatorTranslationXKey, pageIndicator.getTranslationX()));
        clipBottomY = savedInstanceState.getFloat(clipTranslationBottomYKey, clipBottomY);
        clipTopY = savedInstanceState.getFloat(clipTranslationTopYKey, clipTopY);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
