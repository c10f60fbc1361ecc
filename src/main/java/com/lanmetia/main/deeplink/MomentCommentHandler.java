/*
 * For paths carrying a moment id, builds a two-level stack with the main screen at tab 3 beneath
 * the comment screen for that moment, so back from comments lands on that tab.
 */
package com.lanmetia.main.deeplink;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;

import com.lanmetia.main.activity.comment.CommentActivity;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.model.Moment;

import java.util.Map;

public class MomentCommentHandler implements DeepLinkHandler {

    @Override
    @NonNull
    public TaskStackBuilder buildStack(@NonNull Context context, @NonNull Map params) {
        // Each route registered for this handler captures "id", so this check only fires when the
        // method is called directly with a map that lacks it.
        if (!params.containsKey("id")) {
            throw new IllegalArgumentException("Missing param: id");
        }
        final String id = (String) params.get("id");

        return TaskStackBuilder.create(context)
                .addNextIntent(MainActivity.createTabIntent(context, 3))
                .addNextIntent(CommentActivity.createIntent(context, Moment.create(id), false, "notification"));
    }
}
