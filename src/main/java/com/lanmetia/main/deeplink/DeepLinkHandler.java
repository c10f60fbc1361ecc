package com.lanmetia.main.deeplink;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;

import java.util.Map;

/**
 * Interface for handling how to build in app back stack for varying deep link intents.
 */
public interface DeepLinkHandler {
    /**
     * Builds the upstream intent stack so that the app can go up the stack to the parent
     * activity when using the 'back' button as well as the 'up' button.
     *
     * @param context Context
     * @param params extracted parameters from deep link data
     * @return The build stack of parent activities for activity transitions.
     */
    @NonNull TaskStackBuilder buildStack(@NonNull final Context context, @NonNull final Map params);
}
