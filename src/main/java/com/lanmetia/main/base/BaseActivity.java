/*
 * Shared parent of the app's activities that records whether any of them is resumed and flushes
 * queued analytics events when one is destroyed.
 */
package com.lanmetia.main.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanmetia.main.analytics.AnalyticsTracker;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one flag serves every subclass; when switching activities, the old one's onPause
     * runs before the new one's onResume, which leaves the flag true.
     */
    private static boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsTracker.flushEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    public static boolean isInForeground() {
        return resumed;
    }

}
