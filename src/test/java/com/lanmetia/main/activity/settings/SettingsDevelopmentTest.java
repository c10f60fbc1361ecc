/*
 * Before each test, signs in as Ann, keeps the returned token, turns developer mode on and opens
 * SettingsActivity so the Development cells are listed. The tests find cells by their title text
 * in settings_container and check subtitles, clipboard contents, the timeline repository and
 * Glide's photo cache directory. The clipboard helper reads the first item of the primary clip, or
 * null when there is none.
 */
package com.lanmetia.main.activity.settings;

import static com.lanmetia.main.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.UuidQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Settings' Development section (developer mode on). */
@RunWith(RobolectricTestRunner.class)
public class SettingsDevelopmentTest {

    /**
     * Token returned by sign-in, compared against what the User token cell copies.
     */
    private String token;
    /**
     * Opened fresh in signIn for every test; cell, subtitle and clipboard all read through it.
     */
    private SettingsActivity activity;

    @Before
    public void signIn() throws Exception {
        token = SignIn.asAnn();
        // Turned on before opening, so the Development cells are among the settings from the
        // start.
        AppSettings.setDeveloperMode(true);
        activity = open();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void buildTimeShowsAndGitShaAndUserTokenAreCopied() throws Exception {
        // The subtitle must start with a date and time in yyyy-MM-dd HH:mm form, followed by a
        // space and anything after it.
        assertTrue(subtitle("Build time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d .*"));
        String sha = subtitle("Built from Git SHA (Click to copy)");
        // Forty lowercase hex digits, the length of a full Git commit SHA.
        assertTrue(sha.matches("[0-9a-f]{40}"));
        cell("Built from Git SHA (Click to copy)").performClick();
        assertEquals(sha, clipboard());

        cell("User token").performClick();
        // Unlike the SHA, the token copy is not checked right after the click; SignIn.await is
        // given a condition comparing the clipboard with the token.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return token.equals(clipboard());
            }
        });
    }

    @Test
    public void clearCellsEmptyTheTimelineAndGlidesCache() throws Exception {
        // A moment is saved first, so its absence afterwards shows that clearing removed stored
        // rows.
        RepositoryProvider.getTimelineRepository().save(Moment.create("m-stored"));
        cell("Clear local database").performClick();
        assertNull(RepositoryProvider.getTimelineRepository().getTimelineEntryByUuid(new UuidQuery("m-stored")));

        // An empty file in Glide's photo cache directory stands for a cached image, and the clear
        // cell has to delete it.
        File image = new File(Glide.getPhotoCacheDir(activity), "cached-image");
        assertTrue(image.createNewFile());
        cell("Clear image cache").performClick();
        assertFalse(image.exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(NarrativeApplication.getInstance())).setup().get();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when no clip was ever set; String.valueOf turns null clip text into the
        // string "null".
        return clipboard.hasPrimaryClip() ? String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()) : null;
    }

    private String subtitle(String title) {
        return ((TextView) cell(title).findViewById(R.id.subtitle)).getText().toString();
    }

    private View cell(String title) {
        ViewGroup cells = (ViewGroup) activity.findViewById(R.id.settings_container);
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView text = (TextView) cells.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                return cells.getChildAt(i);
            }
        }
        // Fails with the missing title as the message instead of returning null, so callers never
        // see a null cell.
        throw new AssertionError(title);
    }
}
