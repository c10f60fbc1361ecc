/*
 * Exercises the settings screen with the backend server: the profile cell and its name dialog,
 * answers that arrive after the screen is gone, notification toggles, the first-day-of-week
 * dialog, and the version cell with the developer section it unlocks. Cells are found by their
 * title text in the settings container, and cell waits for one to appear while the main looper
 * runs. submitName drives the name dialog, and serverName reads the name back from the server. One
 * test stops and restarts the app's shared Volley queue to hold answers back until the screen has
 * been destroyed.
 */
package com.lanmetia.main.activity.settings;

import static com.lanmetia.main.SignIn.await;
import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.IonSingleton;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Before
    public void signIn() throws Exception {
        SignIn.asAnn();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void profileCellShowsTheServerNameAndTheNameDialogSendsANewNameButNotAnEmptyOne() throws Exception {
        SettingsActivity activity = open();
        // The profile cell is found by the name the server holds for the user, and its subtitle
        // must show the account's email.
        TextView name = (TextView) cell(activity, "Ann Lee").findViewById(R.id.title);
        assertEquals("ann@example.com", ((TextView) ((View) name.getParent()).findViewById(R.id.subtitle)).getText().toString());

        submitName(activity, "Ann Smith");
        // Polls the server up to 500 times, 10 ms apart, for the new name, then checks that the
        // open cell shows it too.
        for (int i = 0; i < 500 && !"Ann Smith".equals(serverName()); i++) {
            Thread.sleep(10);
        }
        assertEquals("Ann Smith", serverName());
        assertEquals("Ann Smith", name.getText().toString());

        // An empty name is refused: a failure toast shows, and the stored name, the cell and the
        // server keep the previous name.
        submitName(activity, "");
        // submitName resets toasts first, so any toast seen here comes from this submission.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals("Could not change the name.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann Smith", PreferenceStore.getFullName());
        assertEquals("Ann Smith", name.getText().toString());
        assertEquals("Ann Smith", serverName());
    }

    @Test
    public void answersThatArriveAfterTheScreenIsLeftAreStillStored() throws Exception {
        // requests wait while the queue is stopped: the profile answers after the user has left
        RequestQueue queue = IonSingleton.getInstance(NarrativeApplication.getInstance()).getIon();
        // The stored name is emptied first, so finding the server's name later proves the late
        // answer was stored.
        PreferenceStore.setFullName("");
        queue.stop();
        // The screen goes all the way to destroyed while its profile request still waits in the
        // stopped queue.
        Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(NarrativeApplication.getInstance())).setup().pause().stop().destroy();
        queue.start();
        awaitStoredName("Ann Lee");

        // the server refuses a new name after the user has left: the old name comes back
        ActivityController<SettingsActivity> renaming = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(NarrativeApplication.getInstance())).setup();
        // Waiting for the cell by the server's name makes sure the profile answer has arrived
        // before the queue is stopped again.
        cell(renaming.get(), "Ann Lee");
        queue.stop();
        submitName(renaming.get(), "");
        // The empty name is stored at once, before the server can answer, because the queue is
        // stopped.
        assertEquals("", PreferenceStore.getFullName());
        renaming.pause().stop().destroy();
        queue.start();
        // Once the server refuses the name, the old name is stored again although the screen was
        // destroyed.
        awaitStoredName("Ann Lee");
    }

    private static void awaitStoredName(final String name) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(PreferenceStore.getFullName());
            }
        });
    }

    @Test
    public void toggleKeepsItsValueFirstDayChangesVersionShowsAndEightVersionTapsShowDevelopment() throws Exception {
        SettingsActivity activity = open();
        // Clicking the cell, not the switch, turns New Like off; a freshly opened screen must show
        // it off and leave New Comment on.
        cell(activity, "New Like").performClick();
        assertFalse(PreferenceStore.isNotificationNewLikeChecked());
        SettingsActivity again = open();
        assertFalse(((SwitchCompat) cell(again, "New Like").findViewById(R.id.toggle)).isChecked());
        assertTrue(((SwitchCompat) cell(again, "New Comment").findViewById(R.id.toggle)).isChecked());
        // A finger on the switch itself reaches its cell, which keeps the value too.
        View comment = cell(again, "New Comment");
        tap(comment, comment.findViewById(R.id.toggle));
        assertFalse(PreferenceStore.isNotificationNewCommentChecked());

        View firstDay = cell(activity, "First day of week");
        firstDay.performClick();
        idle();
        // The dialog fragment is found by its tag once idle has let the fragment transaction run.
        DialogFragment days = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("first_day_of_week_dialog");
        ListView list = ((AlertDialog) days.getDialog()).getListView();
        // The item view is built from the adapter. Clicking position 1 must select Monday, stored
        // as Calendar.MONDAY and shown in the cell's big title.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertEquals(Calendar.MONDAY, PreferenceStore.getWeekStartsOnDay());
        assertEquals("Monday", ((TextView) firstDay.findViewById(R.id.big_title)).getText().toString());

        View version = cell(activity, "Version");
        assertTrue(((TextView) version.findViewById(R.id.subtitle)).getText().toString().startsWith("1.0 on "));
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        // Seven taps on the version cell leave developer mode off with no Development cell; the
        // eighth turns it on and adds the Development and User token cells.
        for (int i = 0; i < 7; i++) {
            version.performClick();
        }
        assertFalse(AppSettings.isDeveloperMode());
        assertNull(find(activity, "Development"));
        version.performClick();
        assertTrue(AppSettings.isDeveloperMode());
        assertNotNull(find(activity, "Development"));
        assertNotNull(find(activity, "User token"));
    }

    /**
     * Each call builds a new screen, so a value saved on one screen shows on the next.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(NarrativeApplication.getInstance())).setup().get();
    }

    /** A finger on {@code child}, handed down through its {@code cell} as the window would. */
    private static void tap(View cell, View child) {
        // The center is taken from the child's left and top, which are in its parent's
        // coordinates, and both events use the same point.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN, then ACTION_UP 50 ms later at the same point, makes a short tap; idle runs
        // whatever the tap posted to the main looper.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void submitName(SettingsActivity activity, String value) {
        // Resets toasts so a wait on the latest toast sees only one from this submission.
        ShadowToast.reset();
        activity.findViewById(R.id.user_info).performClick();
        // idle lets the fragment manager commit the dialog before it is looked up by its
        // name_dialog tag.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("name_dialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.value)).setText(value);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String serverName() throws Exception {
        RequestFuture<User> me = RequestFuture.newFuture();
        // "me" asks for the signed-in user; await returns that user or rethrows the request's
        // error.
        new RequestFactory().getUser("me", me, me);
        return await(me).getFullName();
    }

    /** Waits for the cell titled {@code title}, running the main looper meanwhile. */
    private static View cell(SettingsActivity activity, String title) throws Exception {
        // Up to 500 rounds of 20 ms looper time and 10 ms sleep; assertNotNull then fails with the
        // title as its message.
        View cell = find(activity, title);
        for (int i = 0; i < 500 && cell == null; i++) {
            idle();
            Thread.sleep(10);
            cell = find(activity, title);
        }
        assertNotNull(title, cell);
        return cell;
    }

    private static View find(SettingsActivity activity, String title) {
        // Searches only the direct children of the settings container and matches their title
        // view's text exactly, case included. Cells without a title view are skipped, and the
        // first match wins.
        ViewGroup cells = (ViewGroup) activity.findViewById(R.id.settings_container);
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView text = (TextView) cells.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                return cells.getChildAt(i);
            }
        }
        return null;
    }
}
