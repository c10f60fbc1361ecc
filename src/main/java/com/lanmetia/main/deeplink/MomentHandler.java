/*
 * Builds a stack with the main screen at tab 3 under a plain main-screen intent that carries the
 * moment id as an extra whenever the path captured one.
 */
package com.lanmetia.main.deeplink;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.lanmetia.main.activity.main.MainActivity;

import java.util.Map;

public class MomentHandler implements DeepLinkHandler {

    @Override
    @NonNull
    public TaskStackBuilder buildStack(@NonNull Context context, @NonNull Map params) {
        // The "/moments/" and "/videos/" routes capture no id, so get returns null here and the
        // extra is skipped.
        final String id = (String) params.get("id");
        final Intent upIntent = MainActivity.createIntent(context);
        if (!TextUtils.isEmpty(id)) {
            upIntent.putExtra("moment_uuid", id);
        }

        return TaskStackBuilder.create(context)
                .addNextIntent(MainActivity.createTabIntent(context, 3))
                .addNextIntent(upIntent);
    }
}
