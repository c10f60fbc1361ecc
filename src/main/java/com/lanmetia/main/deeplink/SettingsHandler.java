/*
 * Builds a two-level stack with the main screen at tab 0 beneath the settings screen, tagged with
 * a "settings" tracking action, so back from settings returns to that tab.
 */
package com.lanmetia.main.deeplink;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;

import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.activity.settings.SettingsActivity;

import java.util.Map;

public class SettingsHandler implements DeepLinkHandler {

    @Override
    @NonNull
    public TaskStackBuilder buildStack(@NonNull final Context context, @NonNull final Map params) {
        return TaskStackBuilder.create(context)
                .addNextIntent(MainActivity.createTabIntent(context, 0))
                .addNextIntent(SettingsActivity.createIntent(context).putExtra("tracking_action", "settings"));
    }

}
