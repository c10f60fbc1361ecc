/*
 * Starts TestActivity under Robolectric and checks, through captured Timber log messages, that its
 * crypto demo reached both its HMAC check and its decryption step. A collecting Timber tree is
 * planted for the test, and all trees are removed afterwards.
 */
package com.lanmetia.main;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @After
    public void uproot() {
        // Timber's trees are global, so without this the collecting tree from one test would keep
        // receiving logs in later tests.
        Timber.uprootAll();
    }

    @Test
    public void startingTheTestActivityRunsTheCryptoDemoToItsEnd() {
        final List<String> lines = new ArrayList<>();
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Only the message is kept; priority, tag and throwable are ignored, and lines are
                // matched below by exact equality.
                lines.add(message);
            }
        });

        // setup() takes the activity through creation to a resumed, visible state, so the demo has
        // run before the assertions.
        Robolectric.buildActivity(TestActivity.class).setup();

        assertTrue(lines.contains("HMAC all good: true"));
        assertTrue(lines.contains("Decrypted sequence number: 20"));
    }
}
