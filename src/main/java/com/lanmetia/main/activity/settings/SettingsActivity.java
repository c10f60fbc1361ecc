/*
 * Shows the settings screen by placing a SettingsFragment over the whole content area and answers
 * the sign-out confirmation by opening the LogoutFragment. Up closes the screen outright.
 */
package com.lanmetia.main.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.dialog.ConfirmDialogFragment;
import com.lanmetia.main.ui.LogoutFragment;

/**
 * Hosts the {@link SettingsFragment}. The fragment's sign-out dialog has no target fragment, so
 * its answer comes here.
 */
public class SettingsActivity extends BaseActivity implements ConfirmDialogFragment.ConfirmListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manifest gives this screen the theme with an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation, so the open is tracked once and a recreated activity keeps its
        // restored fragment rather than replacing it.
        if (savedInstanceState == null) {
            AnalyticsTracker.trackOpenedSettings();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Calls finish rather than onBackPressed, so Up always leaves settings.
        finish();
        return true;
    }

    @Override
    public void onPositive(int dialogId, @Nullable Bundle extra) {
        // Dialog 1 is the sign-out confirmation.
        if (dialogId == 1) {
            LogoutFragment.newInstance().show(getSupportFragmentManager());
        }
    }

    /**
     * Declining any dialog takes no action here.
     */
    @Override
    public void onNegative(int dialogId, @Nullable Bundle extra) {
    }
}
