/*
 * Checks every deep-link route from one table. Each path is appended to a fixed host,
 * DeepLinkIntentFactory builds the back stack, and each intent is turned into a short text so the
 * whole stack compares as one string. describe writes the class's simple name, then the tab index,
 * the timeline entry and chosen string extras in a fixed order, so the expected strings must
 * follow that order.
 */
package com.lanmetia.main.deeplink;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanmetia.main.model.TimelineEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every deep-link route builds its own back stack, bottom first, with the target's key extras. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRoutesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Left is the path, right is the stack bottom first joined by " | "; for example "/moments/m1"
     * gives MainActivity on tab 3 beneath CommentActivity for entry moment:m1 opened from a
     * notification, and an unknown path such as "/elsewhere" gives only MainActivity on tab 0.
     */
    private static final String[][] ROUTES = {
            {"/moments/", "MainActivity tab=3 | MainActivity tab=0"},
            {"/moments/m1", "MainActivity tab=3 | CommentActivity entry=moment:m1 from=notification"},
            {"/moments/m1/comments", "MainActivity tab=3 | CommentActivity entry=moment:m1 from=notification"},
            {"/moments/m1/comments/c9", "MainActivity tab=3 | CommentActivity entry=moment:m1 from=notification"},
            {"/videos/", "MainActivity tab=3 | MainActivity tab=0"},
            {"/videos/v1", "MainActivity tab=3 | MainActivity tab=0 moment=v1"},
            {"/videos/v1/comments", "MainActivity tab=3 | CommentActivity entry=video:v1 from=notification"},
            {"/videos/v1/comments/c9", "MainActivity tab=3 | CommentActivity entry=video:v1 from=notification"},
            {"/groups/public", "MainActivity tab=1 track=explore"},
            {"/groups/public/top", "MainActivity tab=1 track=explore"},
            {"/users/u7", "MainActivity | LoaderActivity profile=u7 track=profile"},
            {"/settings/", "MainActivity tab=0 | SettingsActivity track=settings"},
            {"/elsewhere", "MainActivity tab=0"},
    };

    @Test
    public void everyRouteBuildsItsScreenStack() {
        DeepLinkIntentFactory factory = new DeepLinkIntentFactory();
        for (String[] route : ROUTES) {
            // The host only makes the URI well formed; the routes differ only by path.
            Intent[] stack = factory.buildBackStack(context, Uri.parse("https://example.invalid" + route[0])).getIntents();
            StringBuilder built = new StringBuilder();
            for (Intent intent : stack) {
                built.append(built.length() > 0 ? " | " : "").append(describe(intent));
            }
            // The path is the assertion message, so a failure names the route that broke.
            assertEquals(route[0], route[1], built.toString());
        }
    }

    private static String describe(Intent intent) {
        String name = intent.getComponent().getClassName();
        // Keeps only the simple class name, the part after the last dot.
        StringBuilder text = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
        if (intent.hasExtra("tab_index")) {
            // The -1 default never shows, since the tab is written only when the extra exists.
            text.append(" tab=").append(intent.getIntExtra("tab_index", -1));
        }
        // Absent extras give null, so routes without a timeline entry add nothing here.
        TimelineEntry entry = (TimelineEntry) intent.getSerializableExtra("incomplete_timeline_entry");
        if (entry != null) {
            text.append(" entry=").append(entry.getType()).append(':').append(entry.getId());
        }
        // The order of this table fixes the order of the extras in the text: moment, profile,
        // track, from.
        String[][] keys = {{"moment_uuid", "moment"}, {"profile_uuid", "profile"},
                {"tracking_action", "track"}, {"started_from", "from"}};
        for (String[] key : keys) {
            if (intent.getStringExtra(key[0]) != null) {
                text.append(' ').append(key[1]).append('=').append(intent.getStringExtra(key[0]));
            }
        }
        return text.toString();
    }
}
