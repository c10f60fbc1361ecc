/*
 * Builds a ProfileActivity in Robolectric from the intent its own createIntent makes for a locally
 * created user, then checks three things: the timeline fragment is attached, the toolbar title
 * shows the user's full name, and the title layout's alpha follows updateAlpha and resetActionBar.
 */
package com.lanmetia.main.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.timeline.ProfileTimelineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void showsTheGivenUsersTimelineWithTheNameFadingIntoTheToolbar() {
        User user = new User();
        user.setUuid("user-1");
        user.setFullName("Ada Lovelace");

        // setup() takes the activity through create, start and resume, so the fragment and title
        // views exist before the checks below.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), user, "test")).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment)
                instanceof ProfileTimelineFragment);
        assertEquals("Ada Lovelace", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // The fragment's scroll values are not clamped; the toolbar name stays between hidden and shown.
        activity.updateAlpha(1.5f);
        // An input of 1.5 comes out as alpha 1, and resetActionBar then brings it back to 0.
        assertEquals(1f, activity.findViewById(R.id.title_layout).getAlpha(), 0f);
        activity.resetActionBar();
        assertEquals(0f, activity.findViewById(R.id.title_layout).getAlpha(), 0f);
    }
}
