/*
 * Turns a deep-link Uri into an intent or a back stack of intents. The Uri path is matched against
 * the routes held by the DeepLinkRouter instance, the matched handler class is instantiated, and
 * that handler builds the stack from the path parameters the match captured.
 */
package com.lanmetia.main.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;

/**
 * Factory for creating intents from a given Uri.
 */
public class DeepLinkIntentFactory {

    private DeepLinkRouter router;

    public DeepLinkIntentFactory() {
        router = DeepLinkRouter.INSTANCE;
    }

    @NonNull
    public Intent buildIntent(final Context context, final Uri data) {
        final TaskStackBuilder stackBuilder = buildBackStack(context, data);
        // Count minus one picks the last intent added, which is the innermost screen the link
        // should open; every handler shown adds at least one intent, so the index is never
        // negative.
        return stackBuilder.editIntentAt(stackBuilder.getIntentCount() - 1);
    }

    @NonNull
    public TaskStackBuilder buildBackStack(@NonNull final Context context, @NonNull final Uri data) {
        // A path that matches no registered pattern resolves to the not-found target, HomeHandler.
        final jauter.Routed route = router.match(data.getPath());
        final DeepLinkHandler handler = DeepLinkRouter.createHandler(route);

        return handler.buildStack(context, route.params());
    }
}
