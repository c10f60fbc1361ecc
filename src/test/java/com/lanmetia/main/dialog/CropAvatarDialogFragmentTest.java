/*
 * Shows the avatar crop dialog over a host activity that implements CropListener, puts a blank
 * 80×40 bitmap into the crop view and presses the positive button. The host must receive a 40×40
 * avatar and a preview 40 wide, so for this picture the square takes the length of the shorter
 * side.
 */
package com.lanmetia.main.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.lanmetia.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The avatar crop dialog hands its host the square cut from the picture shown and a preview of it. */
@RunWith(RobolectricTestRunner.class)
public class CropAvatarDialogFragmentTest {

    /**
     * Keeps the bitmaps handed to onCropped so the test can read their sizes.
     */
    public static class HostActivity extends FragmentActivity implements CropAvatarDialogFragment.CropListener {
        Bitmap avatar;
        Bitmap preview;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The dialog is an AppCompat AlertDialog, so an AppCompat theme is set before
            // super.onCreate.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCropped(Bitmap avatar, Bitmap preview) {
            this.avatar = avatar;
            this.preview = preview;
        }
    }

    @Test
    public void chooseReturnsCroppedSquare() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        CropAvatarDialogFragment fragment = CropAvatarDialogFragment.newInstance(Uri.parse("file:///avatar.png"), 2);
        fragment.show(host.getSupportFragmentManager(), "crop");
        host.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ImageView cropView = (ImageView) dialog.findViewById(R.id.crop_view);
        // Setting the image directly makes the crop work on known 80×40 pixels.
        cropView.setImageBitmap(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the host is checked.
        ShadowLooper.idleMainLooper();

        assertNotNull(host.avatar);
        assertEquals(40, host.avatar.getWidth());
        assertEquals(40, host.avatar.getHeight());
        // Only the preview width is checked; its height is left open.
        assertEquals(40, host.preview.getWidth());
    }
}
