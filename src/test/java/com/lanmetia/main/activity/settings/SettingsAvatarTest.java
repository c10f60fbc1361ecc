/*
 * Signs in and reads Ann's avatar from the backend's media URL to record its starting width of 96.
 * It then opens SettingsActivity, answers the avatar click's chooser with a file URI, puts an
 * 80×40 bitmap into the crop dialog and confirms. The upload is detected by re-reading the same
 * URL until its width changes, and the stored image must be 40×40.
 */
package com.lanmetia.main.activity.settings;

import static com.lanmetia.main.SignIn.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.preferences.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** The profile cell's avatar: pick, crop to a square and upload it to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAvatarTest {

    @After
    public void tearDown() {
        // Stops the backend after each test so the uploaded avatar does not carry into another
        // one.
        BackendServer.stop();
    }

    @Test
    public void pickedAvatarIsCroppedAndUploaded() throws Exception {
        SignIn.asAnn();
        String base = AppSettings.getApiEndpoint();
        URL avatarUrl = new URL(base + "media/avatars/u-ann.png");
        // The starting width of 96 is the value the polling loop below waits to see change.
        assertEquals(96, ImageIO.read(avatarUrl).getWidth());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(NarrativeApplication.getInstance())).setup().get();

        activity.findViewById(R.id.avatar).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult delivers the chooser's result to the activity as a picker would, and that
        // result leads to the crop dialog fetched below.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///avatar.png")));
        idle();
        DialogFragment crop = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("crop_avatar_fragment");
        AlertDialog dialog = (AlertDialog) crop.getDialog();
        ((ImageView) dialog.findViewById(R.id.crop_view)).setImageBitmap(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BufferedImage uploaded = ImageIO.read(avatarUrl);
        // Keeps reading while the served image is still 96 wide, up to 500 rounds; if the upload
        // never lands, the width check below fails.
        for (int i = 0; i < 500 && uploaded.getWidth() == 96; i++) {
            idle();
            Thread.sleep(10);
            uploaded = ImageIO.read(avatarUrl);
        }
        assertEquals(40, uploaded.getWidth());
        assertEquals(40, uploaded.getHeight());
    }
}
