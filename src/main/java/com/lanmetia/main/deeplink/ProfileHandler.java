/*
 * Opens the loader screen for the user id captured as "uid", tagged with a "profile" tracking
 * action; addNextIntentWithParentStack first adds that activity's declared parent chain, so up and
 * back follow it.
 */
package com.lanmetia.main.deeplink;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;

import com.lanmetia.main.activity.loader.LoaderActivity;

import java.util.Map;

public class ProfileHandler implements DeepLinkHandler {

    @Override
    @NonNull
    public TaskStackBuilder buildStack(@NonNull final Context context, @NonNull final Map params) {
        final String uid = (String) params.get("uid");
        final Intent upIntent = LoaderActivity.createIntent(context, uid).putExtra("tracking_action", "profile");
        return TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(upIntent);
    }
}
