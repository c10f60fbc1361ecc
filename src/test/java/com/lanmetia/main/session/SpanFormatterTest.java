/*
 * Checks that SpanFormatter.buildAuthorWithTime joins the author's name, the comment text and the
 * time. A comment from the last minute shows "Just now", joined by a non-breaking space. Older
 * comments show some other relative time, which is checked only for not containing "Just".
 */
package com.lanmetia.main.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api.model.User;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpanFormatterTest {

    /**
     * The creation time is set relative to the current clock, so the age the formatter sees is
     * ageMillis plus a little run time.
     */
    private static Comment comment(long ageMillis) {
        Comment comment = new Comment();
        comment.setUser(new User("u1", "Ann Lee", null));
        comment.setText("nice");
        comment.setCreated(new Date(System.currentTimeMillis() - ageMillis));
        return comment;
    }

    @Test
    public void commentOfTheLastMinuteSaysJustNowAndOlderOnesARelativeTime() {
        String fresh = SpanFormatter.buildAuthorWithTime(comment(10 * 1000L), null).toString();
        // The comment is 10 seconds old in one case and 3 hours old in the other.
        String old = SpanFormatter.buildAuthorWithTime(comment(3 * 3600 * 1000L), null).toString();

        assertEquals("Ann Lee nice Just\u00a0now", fresh);
        assertTrue(old, old.startsWith("Ann Lee nice "));
        assertFalse(old, old.contains("Just"));
    }
}
