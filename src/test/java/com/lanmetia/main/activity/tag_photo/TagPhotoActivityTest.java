/*
 * Walks tagging end to end. From MomentActivity the tag option starts TagPhotoActivity for a
 * result; a face tap and a name search pick a person, and a confirmation adds the tag. A long
 * press then removes it. Each step is checked twice: against the views and against the moment
 * fetched again from the server through serverMoment. The local await advances both the paused
 * Choreographer and the main looper clock, which the tag screen needs before it makes progress.
 */
package com.lanmetia.main.activity.tag_photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.moment.MomentActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.FaceTag;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** From her lake moment Ann taps a face, searches Bo, tags him and then removes the tag. */
@RunWith(RobolectricTestRunner.class)
public class TagPhotoActivityTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void tapAFaceSearchAPersonTagThemThenRemoveTheTag() throws Exception {
        SignIn.asAnn();
        // Stores the signed-in user's uuid before any activity reads it.
        PreferenceStore.setUuid("u-ann");
        // The moment handed to the screen is the server's copy of m-lake, fetched before the
        // screen is built.
        final MomentActivity moment = Robolectric.buildActivity(MomentActivity.class,
                MomentActivity.createIntent(NarrativeApplication.getInstance(), serverMoment())).setup().get();
        // The tag option is clicked only once the options bar is visible.
        await(new Callable<Boolean>() {
            public Boolean call() {
                View bar = moment.findViewById(R.id.moment_options_bar_view);
                return bar != null && bar.getVisibility() == View.VISIBLE;
            }
        });
        moment.findViewById(R.id.moment_option_tag).performClick();
        // The keyboard listener sets new layout params on every pass, which asks for the next one;
        // paused, a frame (and the sync barrier it holds) runs only as await moves the clock.
        ShadowChoreographer.setPaused(true);
        // The tag screen is started for a result, so its intent is taken from the for-result
        // starts and rebuilt as a real activity. Its photo extra is kept for the server checks
        // below.
        Intent intent = shadowOf(moment).getNextStartedActivityForResult().intent;
        final Photo photo = (Photo) intent.getSerializableExtra("photo");
        final TagPhotoActivity activity = Robolectric.buildActivity(TagPhotoActivity.class, intent).setup().get();

        // Taps the tag view at view point 120,80, given as 0.4 and 0.3 of the photo; the 0.4
        // reappears below as the face centre's x.
        activity.onPhotoTap(activity.findViewById(R.id.tag_view), 120, 80, 0.4f, 0.3f);
        ((EditText) activity.findViewById(R.id.search_person)).setText("Berg");
        final ListView results = (ListView) activity.findViewById(R.id.tag_person_items);
        // The search must narrow the list to exactly one person before its first row is clicked.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return results.getAdapter().getCount() == 1;
            }
        });
        results.performItemClick(null, 0, 0);
        // Lets 100 ms of main-looper time pass so the confirmation dialog fragment is attached
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Bo is not in the moment yet, so tagging him asks first
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done only when the tag view holds one FaceTag and the server shows the tag on both the
        // photo and the moment.
        final ViewGroup tags = (ViewGroup) activity.findViewById(R.id.tags);
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return tags.getChildCount() == 1 && tags.getChildAt(0).getTag() instanceof FaceTag && tagsBo(photo);
            }
        });
        FaceTag tag = (FaceTag) tags.getChildAt(0).getTag();
        assertEquals("u-bo", tag.getTagged().getUuid());
        assertEquals(0.4f, tag.getFaceCenter()[0], 0.001f);
        // The tag screen has already set result code 1 at this point, while it is still open.
        assertEquals(1, shadowOf(activity).getResultCode());

        // A long press on the tag opens a list dialog whose first item removes it.
        tags.getChildAt(0).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Remove tag", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        // Removal is done when no tag view is left and the server no longer tags u-bo on the photo
        // or the moment.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return tags.getChildCount() == 0 && !tagsBo(photo);
            }
        });
        // the moment screen re-reads the stored moment when a tag is removed
        Intent result = shadowOf(moment).getResultIntent();
        // The result intent carries the moment's timeline entry, which must no longer list u-bo.
        assertFalse(((TimelineEntry) result.getSerializableExtra("extra_timeline_entry")).hasTaggedUser("u-bo"));
    }

    /** Whether the server's moment tags Bo, on this photo. */
    private static boolean tagsBo(Photo photo) throws Exception {
        // Each call fetches the moment anew, so it reflects the latest server state. The photo is
        // located with indexOf, which uses Photo equality. A photo absent from the moment gives
        // -1, and get then throws.
        Moment moment = serverMoment();
        int index = moment.getPhotos().indexOf(photo);
        return moment.getPhotos().get(index).hasFaceWithTag("u-bo") && moment.getTimelineEntry().hasTaggedUser("u-bo");
    }

    /**
     * Requests m-lake's cover photos and polls isDone through the local await so the looper keeps
     * moving. get then returns the moment or rethrows the request's error.
     */
    private static Moment serverMoment() throws Exception {
        final RequestFuture<Moment> future = RequestFuture.newFuture();
        new RequestFactory().getMomentCoverPhotos("m-lake", future, future);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return future.isDone();
            }
        });
        return future.get();
    }

    /** Moves the clock in steps, so paused frames run and lift their sync barrier. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 50 ms of looper time plus a 10 ms real sleep: about 25 s of clock
        // and 5 s of wall time. The real sleep gives network threads time to answer. The final
        // check fails with timed out if the condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
