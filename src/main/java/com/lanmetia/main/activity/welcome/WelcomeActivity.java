/*
 * Shows the greeting and avatar after sign-up, reading the name and an optional avatar path from
 * the launching intent. With a path, Glide loads it circle-cropped and the overlay shows a
 * checkmark; without one, tapping the avatar opens an image chooser. The chosen URI comes back
 * through onActivityResult and is held in selectedImageUri. onResumeFragments then opens
 * CropAvatarDialogFragment, whose onCropped callback puts the cropped bitmap in place. The action
 * button replaces this screen with MainActivity and ActivateClipActivity.
 */
package com.lanmetia.main.activity.welcome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.clip_activation.ActivateClipActivity;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.dialog.CropAvatarDialogFragment;
import com.lanmetia.main.glide.CircleCropTransformation;

public class WelcomeActivity extends AppCompatActivity implements CropAvatarDialogFragment.CropListener {

    private TextView welcomeText;
    private ImageView avatarView;
    private ImageView avatarOverlayView;
    /**
     * Set by onActivityResult and consumed by onResumeFragments; null means no crop is pending.
     */
    private Uri selectedImageUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        String name = getIntent().getStringExtra("name");
        String avatarPath = getIntent().getStringExtra("avatar_path");
        welcomeText = (TextView) findViewById(R.id.welcome_text);
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarOverlayView = (ImageView) findViewById(R.id.avatar_overlay);
        Button actionButton = (Button) findViewById(R.id.action_button);

        // A missing name extra is formatted by String.format as the text "null".
        welcomeText.setText(String.format("Welcome to Lifeclip, %s", name));
        if (null != avatarPath) {
            Glide.with(this)
                    .load(avatarPath)
                    .placeholder(R.drawable.avatar_background)
                    .transform(new BitmapTransformation[]{new CircleCropTransformation(NarrativeApplication.getInstance())})
                    .into(avatarView);
            avatarOverlayView.setImageResource(R.drawable.checkmark_icon);
            avatarOverlayView.setBackgroundResource(R.drawable.green_circle);
        } else {
            // The avatar becomes clickable only when no avatar path was passed, so an existing
            // avatar can't be replaced from here.
            pickAvatar();
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final Intent mainActivity = new Intent(WelcomeActivity.this.getApplication(), MainActivity.class);
                final Intent activateIntent = new Intent(WelcomeActivity.this.getApplication(), ActivateClipActivity.class);
                // startActivities builds a back stack: ActivateClipActivity shows first, and
                // backing out of it lands on MainActivity rather than on this screen, which finish
                // removes.
                WelcomeActivity.this.startActivities(new Intent[]{mainActivity, activateIntent});
                WelcomeActivity.this.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackOnboardingWelcomeToApp();
    }

    private void pickAvatar() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode isn't checked; a cancelled chooser normally delivers null data, which this
        // condition skips.
        if(requestCode == 1 && data != null){
            selectedImageUri = data.getData();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The dialog is shown here rather than in onActivityResult because that callback runs
        // before the activity's fragments resume, where showing a dialog can fail with state loss.
        // Clearing the URI afterwards keeps the dialog from reopening on every resume.
        if (null != selectedImageUri) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            CropAvatarDialogFragment.newInstance(selectedImageUri, 1).show(fragmentManager, "crop_avatar_fragment");
            selectedImageUri = null;
        }
    }

    @Override
    public void onCropped(final Bitmap originalBitmap, final Bitmap croppedBitmap) {
        // A null cropped bitmap leaves both the avatar and the overlay as they were.
        if (null != croppedBitmap) {
            avatarView.setImageBitmap(croppedBitmap);
            avatarOverlayView.setImageResource(R.drawable.checkmark_icon);
            avatarOverlayView.setBackgroundResource(R.drawable.green_circle);
        }
    }
}
