/*
 * Checks WelcomeActivity from two starts. Given a name and an avatar path, it greets by name and
 * leaves the avatar inert; its action button starts the main screen with clip activation above it,
 * and the welcome screen finishes. With no avatar extra, tapping the avatar opens an image picker
 * through a chooser.
 */
package com.lanmetia.main.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.clip_activation.ActivateClipActivity;
import com.lanmetia.main.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void greetsByNameAndLeadsToMainWithClipActivationOnTop() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("name", "Ann").putExtra("avatar_path", "file:///avatar.png");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();
        assertEquals("Welcome to Lifeclip, Ann", ((TextView) activity.findViewById(R.id.welcome_text)).getText().toString());
        // With an avatar path given, the avatar has no click listener at all.
        assertTrue(!activity.findViewById(R.id.avatar).hasOnClickListeners());

        activity.findViewById(R.id.action_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric hands back the latest start first: the top of the new stack, then what lies below it.
        assertEquals(ActivateClipActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The welcome screen finishes itself after starting the two screens.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnAvatarTappingItOpensThePicker() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("name", "Ann");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();

        activity.findViewById(R.id.avatar).performClick();
        // The chooser wraps the real pick intent in EXTRA_INTENT, so that is unpacked before it is
        // checked.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Any image type is accepted.
        assertEquals("image/*", pick.getType());
    }
}
