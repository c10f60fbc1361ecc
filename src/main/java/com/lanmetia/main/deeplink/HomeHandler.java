/*
 * Fallback stack holding a single intent for the main screen at tab 0; DeepLinkRouter routes every
 * unmatched path here, and parameters are ignored.
 */
package com.lanmetia.main.deeplink;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;

import com.lanmetia.main.activity.main.MainActivity;

import java.util.Map;

public class HomeHandler implements DeepLinkHandler {

    @Override
    @NonNull
    public TaskStackBuilder buildStack(@NonNull final Context context, @NonNull final Map params) {
        return TaskStackBuilder.create(context)
                .addNextIntent(MainActivity.createTabIntent(context, 0));
    }
}
