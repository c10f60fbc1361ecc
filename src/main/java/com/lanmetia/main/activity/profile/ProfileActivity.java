/*
 * Shows one user's profile by placing a ProfileTimelineFragment, built from the launching intent's
 * "user" and "started_from" extras, into the fragment container. The activity owns the toolbar.
 * The fragment moves the toolbar's name row through updateTranslation, updateAlpha, setTitle and
 * setAvatar while its header scrolls, so the row slides up and fades in together. resetActionBar,
 * run once in onCreate, starts that row hidden. Both fractions are clamped to 0..1, so scroll
 * values outside that range cannot push the row past its end positions.
 */
package com.lanmetia.main.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.glide.CircleCropTransformation;
import com.lanmetia.main.timeline.ProfileTimelineFragment;

/**
 * Profile screen of one user (or of the signed-in user when no user is given). It hosts a
 * {@link ProfileTimelineFragment}, which drives the name and avatar in the toolbar while the
 * profile header scrolls under it.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Its height is the distance the title layout travels in updateTranslation.
     */
    private Toolbar toolbar;
    private View titleLayout;
    private TextView titleView;
    private ImageView avatarView;

    /**
     * Builds the intent that onCreate reads back; the user is read there with
     * getSerializableExtra, the source with getStringExtra.
     */
    public static Intent createIntent(Context context, User user, String startedFrom) {
        Intent intent = new Intent(context, ProfileActivity.class);
        // Both keys are handed on as the fragment's arguments.
        intent.putExtra("user", user);
        intent.putExtra("started_from", startedFrom);
        return intent;
    }

    /**
     * Shortcut for callers that need no intent object of their own.
     */
    public static void start(Context context, User user, String startedFrom) {
        context.startActivity(createIntent(context, user, startedFrom));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleLayout = findViewById(R.id.title_layout);
        titleView = (TextView) findViewById(R.id.title);
        avatarView = (ImageView) findViewById(R.id.avatar);

        // Shows the up arrow and hides the built-in title, since the name is drawn by titleLayout
        // instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Starts the title layout hidden. The toolbar is not laid out yet, so getHeight can be 0
        // here and the translation stays at 0, while alpha 0 still hides the row.
        resetActionBar();

        // Only on a fresh start: after recreation the fragment manager restores the fragment with
        // its arguments, and a new one would replace it and lose its state.
        if (savedInstanceState == null) {
            Fragment fragment = new ProfileTimelineFragment();
            Bundle args = new Bundle();
            args.putSerializable("user", getIntent().getSerializableExtra("user"));
            args.putString("started_from", getIntent().getStringExtra("started_from"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Pops a stacked profile first, as Back does.
        onBackPressed();
        return true;
    }

    /**
     * 0 keeps the toolbar name one toolbar height down (out of sight), 1 puts it in place.
     */
    public void updateTranslation(float fraction) {
        // Example: a toolbar 56 px high and fraction 0.25 give (1 - 0.25) * 56 = 42 px down;
        // fraction 1.5 is clamped to 1 and gives 0.
        titleLayout.setTranslationY((1f - clamp(fraction)) * toolbar.getHeight());
    }

    public void updateAlpha(float fraction) {
        // Fraction 0 hides the row fully and 1 shows it; clamping keeps the value inside the 0..1
        // range that View alpha accepts.
        titleLayout.setAlpha(clamp(fraction));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Glide loads the image asynchronously, tied to this activity's lifecycle, and crops it to a
     * circle; the transformation gets the application instance rather than the activity.
     */
    public void setAvatar(String avatarUrl) {
        Glide.with(this)
                .load(avatarUrl)
                .transform(new CircleCropTransformation(NarrativeApplication.getInstance()))
                .into(avatarView);
    }

    /**
     * Hides the toolbar name again until the next profile header scrolls under the toolbar.
     */
    public void resetActionBar() {
        updateTranslation(0f);
        updateAlpha(0f);
    }

    /**
     * Pins the fraction to [0, 1]: -0.2 gives 0, 0.7 stays 0.7, and 3 gives 1.
     */
    private static float clamp(float fraction) {
        return Math.max(0f, Math.min(1f, fraction));
    }
}
