/*
 * Walks the clip-version-2 hardware tour without an account. It jumps page by page without
 * animation, draining the main looper after each jump. It then checks that the last page's main
 * button opens My Clip and finishes the tour.
 */
package com.lanmetia.main.activity.hardware_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.myclip.MyClipActivity;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** An account-less user takes the Clip 2 tour to its last page, whose button opens My Clip. */
@RunWith(RobolectricTestRunner.class)
public class HardwareGuideActivityTest {

    @Test
    public void lastPageOpensMyClip() {
        PreferenceStore.setUsingAccount(false);
        Intent intent = new Intent().putExtra("clipVersion", 2).putExtra("eventOrigin", "onboarding");
        HardwareGuideActivity activity = Robolectric.buildActivity(HardwareGuideActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Starts at 1 because page 0 is already shown, and stops at getCount() - 1. The assert
        // below pins that last index at 5, meaning six pages.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            // Drains page-change work before the next jump, so each page is settled in turn.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(5, pager.getCurrentItem());

        activity.findViewById(R.id.main_action_button).performClick();
        assertEquals(MyClipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
