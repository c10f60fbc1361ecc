/*
 * Runs the comment screen for one moment against the test backend, signing in before each test and
 * stopping BackendServer after each. The single test waits on rendered row text through await with
 * Callable conditions. It then reads the server's own comment list through a RequestFuture to
 * check what was actually stored. The steps depend on each other: reporting, refusing an empty
 * post, posting through the keyboard action and deleting each start from the state the previous
 * step left, so the server count goes 1, 1, 2, 1.
 */
package com.lanmetia.main.activity.comment;

import static com.lanmetia.main.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api.model.CommentList;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Ann opens the comments of her moment, reads Bo's, posts her own, tries an empty one and deletes hers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommentActivityTest {

    @Before
    public void logIn() throws Exception {
        SignIn.asAnn();
        PreferenceStore.setUuid("u-ann");
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so no server state carries into the next test.
        BackendServer.stop();
    }

    @Test
    public void readReportPostRefuseEmptyAndDeleteOwn() throws Exception {
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, CommentActivity.createIntent(
                NarrativeApplication.getInstance(), Moment.create("m-lake"), false, "test")).setup().get();
        // The class-level h2000dp qualifier makes the screen tall enough for every row to be laid
        // out as a child, which rowWith and texts need, since they only see attached children.
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(list).contains("Lovely light!");
            }
        });
        // all comments are loaded, so no spinner stays under them
        assertEquals(View.GONE, list.findViewById(R.id.progress_bar).getVisibility());

        // The comment long-pressed here is not the signed-in user's own, and confirming is
        // expected to report it, as the toast checked below shows.
        rowWith(list, "Lovely light!").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.comment_reported), ShadowToast.getTextOfLatestToast());
        // Clears the recorded toast so the next await waits for a new toast instead of matching
        // the report one.
        ShadowToast.reset();

        final EditText field = (EditText) activity.findViewById(R.id.comment_field);
        final View send = activity.findViewById(R.id.comment_send);
        // The field is still empty, so this send is expected to be refused: a failure toast, the
        // send button left enabled, and the server still holding one comment.
        send.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.post_comment_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
        assertEquals(1, serverComments().size());

        // the keyboard's send key posts it
        field.setText("Thanks Bo");
        EditorInfo keyboard = new EditorInfo();
        InputConnection input = field.onCreateInputConnection(keyboard);
        // A zero result means the field does not suppress its editor action. Masking imeOptions
        // with IME_MASK_ACTION then yields the action id the field declared, and
        // performEditorAction fires it as a keyboard's send key would.
        assertEquals(0, keyboard.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        input.performEditorAction(keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(list).contains("Thanks Bo");
            }
        });
        // A successful post clears the field, and the new comment is the second and last one on
        // the server.
        assertEquals("", field.getText().toString());
        List<Comment> comments = serverComments();
        assertEquals(2, comments.size());
        assertEquals("Thanks Bo", comments.get(1).getText());

        // This time the long-pressed comment is the user's own, and the positive button is
        // expected to delete it rather than report it.
        rowWith(list, "Thanks Bo").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !texts(list).contains("Thanks Bo");
            }
        });
        comments = serverComments();
        assertEquals(1, comments.size());
        assertEquals("Lovely light!", comments.get(0).getText());
    }

    /**
     * Fetches the moment's comments straight from the server, using one RequestFuture as both the
     * success and the error listener. await blocks until the future completes.
     */
    private static List<Comment> serverComments() throws Exception {
        RequestFuture<CommentList> future = RequestFuture.newFuture();
        new RequestFactory().getComments(Moment.create("m-lake"), future, future);
        return await(future).getComments();
    }

    /**
     * Scans every laid-out child and keeps the last one whose text contains the string. Returns
     * null if none matches, so a missing row fails at the caller's performLongClick.
     */
    private static View rowWith(RecyclerView list, String text) {
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                row = list.getChildAt(i);
            }
        }
        return row;
    }

    /**
     * Walks the subtree depth first, appending each TextView's text followed by a newline. For
     * example, a row holding a name and a body yields "name\nbody\n", so contains() matches text
     * from any label in it.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
