/*
 * Handles new-like messages the same way as comments: it groups by moment_uuid or else video_uuid,
 * reads the avatar from liker_avatar, and is gated by the new-like setting. It defines no key for
 * index 7, so the base class supplies no key for the ticker field.
 */
package com.lanmetia.main.gcm.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.UserInfo;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.sync.SyncScheduler;

class LikeNotificationHandler extends BaseNotificationHandler {

    public LikeNotificationHandler(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    public boolean shouldHandle() {
        // Both the base de-duplication check and the user's new-like setting must pass.
        return super.shouldHandle() && PreferenceStore.isNotificationNewLikeChecked();
    }

    @Nullable
    @Override
    protected String getExtraKey(int index) {

        String key;

        switch (index) {

            case 4:
                if (getData().containsKey("moment_uuid")) {
                    key = "moment_uuid";
                }
                else if (getData().containsKey("video_uuid")) {
                    key = "video_uuid";
                }
                else {
                    key = super.getExtraKey(index);
                }

                break;

            case 6:
                key = "liker_avatar";
                break;

            default:
                key = super.getExtraKey(index);
        }

        return key;
    }

    @Override
    protected String getTypeName() {
        return "new like";
    }

    @Override
    protected void process(UserInfo message) {

        // The sync request comes before the like broadcast, which carries the moment or video
        // uuid.
        SyncScheduler.requestSync();
        BroadcastSender.sendNotificationLike(message.getFirstName());
    }
}
