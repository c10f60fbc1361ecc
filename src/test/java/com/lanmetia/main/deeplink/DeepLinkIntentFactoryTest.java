package com.lanmetia.main.deeplink;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanmetia.main.activity.comment.CommentActivity;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.model.TimelineEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deep links are routed by path pattern, with :id taken from the path and unknown paths going home. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkIntentFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DeepLinkIntentFactory factory = new DeepLinkIntentFactory();

    @Test
    public void commentLinkOpensCommentsOfThatMoment() {
        Intent intent = factory.buildIntent(context, Uri.parse("https://example.invalid/moments/abc/comments/xyz"));
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("abc", ((TimelineEntry) intent.getSerializableExtra("incomplete_timeline_entry")).getId());
    }

    @Test
    public void unknownLinkOpensHome() {
        Intent intent = factory.buildIntent(context, Uri.parse("https://example.invalid/nothing/here"));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
