/*
 * Hosts the clip 2 WiFi setup layout and records from its start intent whether it was opened
 * during onboarding. WifiSetupFragment can read that flag through isOnboarding, and analytics gets
 * a matching id from getDistinctId.
 */
package com.lanmetia.main.activity.clip_wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;

public class ClipWiFiActivity extends AppCompatActivity implements WifiSetupFragment.OnboardingState, AnalyticsTracker.DistinctIdSource
{
    private boolean onboarding = false;

    private static final String KEY_ONBOARDING = "key_onboarding";

    public static Intent createIntent(Context context)
    {
        // Intent for opening setup outside onboarding; the extra is set to false.
        return buildIntent(context, false);
    }

    public static Intent createOnboardingIntent(Context context)
    {
        return buildIntent(context, true);
    }

    private static Intent buildIntent(Context context, boolean onboarding)
    {
        Intent targetActivity = new Intent(context, ClipWiFiActivity.class);
        // The flag travels as a boolean extra that onCreate reads back.
        targetActivity.putExtra(KEY_ONBOARDING, onboarding);

        return targetActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A start intent without the extra is treated as not onboarding.
        this.onboarding = getIntent().getBooleanExtra(KEY_ONBOARDING, false);

        setContentView(R.layout.activity_clip_wifi_setup);

        getSupportActionBar().setTitle("Clip 2 WiFi Setup");
    }

    @Override
    public String getDistinctId()
    {
        // Gives analytics "onboarding" when started through createOnboardingIntent, and otherwise
        // "my clip view".
        return onboarding ? "onboarding" : "my clip view";
    }

    @Override
    public boolean isOnboarding()
    {
        return this.onboarding;
    }
}
