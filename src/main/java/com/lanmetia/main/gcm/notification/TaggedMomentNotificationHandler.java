/*
 * Handles face-tag messages. It always groups by moment_uuid, takes the avatar from tagger_avatar,
 * and shows them only when the face-tag setting is on. After posting, it requests a sync and sends
 * the same broadcast the comment handler uses, carrying the moment uuid.
 */
package com.lanmetia.main.gcm.notification;

import android.content.Context;
import android.os.Bundle;

import com.lanmetia.main.model.UserInfo;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.sync.SyncScheduler;

public class TaggedMomentNotificationHandler extends BaseNotificationHandler {

    public TaggedMomentNotificationHandler(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    public boolean shouldHandle() {
        return super.shouldHandle() && PreferenceStore.isNotificationNewFaceTagChecked();
    }

    @Override
    protected String getExtraKey(int index) {

        String key;

        switch (index) {

            case 4:
                // Unlike the like and comment handlers there is no video_uuid fallback, so a
                // message without moment_uuid groups under the id of "null".
                key = "moment_uuid";
                break;

            case 6:
                key = "tagger_avatar";
                break;

            default:
                key = super.getExtraKey(index);
        }

        return key;
    }

    @Override
    protected String getTypeName() {
        return "tagged moment";
    }

    @Override
    protected void process(UserInfo message) {

        SyncScheduler.requestSync();
        BroadcastSender.sendNotificationComment(message.getFirstName());
    }
}
