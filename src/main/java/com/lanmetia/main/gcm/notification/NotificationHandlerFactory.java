package com.lanmetia.main.gcm.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Factory responsible for dispatching incoming message data to a proper notification handler.
 */
public class NotificationHandlerFactory {

    /**
     * Create appropriate notification handler based on data's type.
     * @return proper notification handler or null in case it cannot be found
     */
    @Nullable
    public NotificationHandler createHandler(Context context, Bundle data) {

        NotificationHandler handler = null;

        String typeKey = data.getString("type");
        // Mixpanel pushes carry no "type" but do carry "mp_message". An explicit type always takes
        // precedence.
        if (typeKey == null && data.containsKey("mp_message")) {
            typeKey = "mixpanel";
        }

        if (typeKey == null) {
            return null;
        }

        // The type is matched without regard to case. An unlisted type leaves handler null, and
        // the caller treats null as "ignore".
        switch (typeKey.toLowerCase()) {

            case "upload_started":
            case "upload_finished":
                handler = new UploadNotificationHandler(context, data);
                break;

            case "new_like":
                handler = new LikeNotificationHandler(context, data);
                break;

            case "new_comment":
                handler = new CommentNotificationHandler(context, data);
                break;

            case "new_face_tag":
                handler = new TaggedMomentNotificationHandler(context, data);
                break;

            case "mixpanel":
                handler = new MixpanelNotificationHandler(context, data);
                break;
        }

        return handler;
    }
}
