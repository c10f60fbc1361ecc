/*
 * Builds MainActivity with create() only, with no account set up, and reads the queue of intents
 * it started before finishing. The @After resets the clip MAC and the using-account flag, because
 * PreferenceStore values outlive a single test. The second test sets both preferences first to
 * take the clip-user branch, which starts two activities instead of one.
 */
package com.lanmetia.main.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanmetia.main.activity.intro.IntroActivity;
import com.lanmetia.main.activity.myclip.MyClipActivity;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * First run: without an account the launcher leaves at once for the intro.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFirstRunTest {

    @After
    public void forgetClip() {
        // PreferenceStore keeps the first test's context, so its values outlive a test.
        PreferenceStore.setClipMac(null);
        // Restores true so that a following test does not inherit the clip-user setting from the
        // second test.
        PreferenceStore.setUsingAccount(true);
    }

    @Test
    public void withoutAccountOpensIntroAndFinishes() {
        // The intents are read right after create(), with no looper idling, so the redirect and
        // finish must already have happened in that step.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clipUserWithoutAccountGetsIntroBeneathMyClip() {
        // Both settings together select the branch that starts MyClip as well as the intro.
        PreferenceStore.setUsingAccount(false);
        PreferenceStore.setClipMac("00:11:22:33:44:55");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        // Newest first: MyClip on top of the intro.
        assertEquals(MyClipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(IntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A third read returning null proves that exactly two activities were started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
