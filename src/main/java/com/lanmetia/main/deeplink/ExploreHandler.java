/*
 * Builds a one-intent stack that opens the main screen's explore view, tagged with an "explore"
 * tracking action; path parameters are ignored.
 */
package com.lanmetia.main.deeplink;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;

import com.lanmetia.main.activity.main.MainActivity;

import java.util.Map;

public class ExploreHandler implements DeepLinkHandler {

    @Override
    @NonNull
    public TaskStackBuilder buildStack(@NonNull final Context context, @NonNull final Map params) {
        return TaskStackBuilder.create(context)
                .addNextIntent(MainActivity.createExploreIntent(context).putExtra("tracking_action", "explore"));
    }
}
