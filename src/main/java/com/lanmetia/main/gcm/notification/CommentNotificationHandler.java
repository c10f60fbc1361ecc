/*
 * Handles new-comment messages. It groups them by moment_uuid, or by video_uuid when no moment is
 * named, takes the avatar from commenter_avatar and the ticker from comment_action, and shows them
 * only when the new-comment setting is on. After posting, it requests a sync and broadcasts the
 * grouping uuid.
 */
package com.lanmetia.main.gcm.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.UserInfo;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.sync.SyncScheduler;

class CommentNotificationHandler extends BaseNotificationHandler {

    public CommentNotificationHandler(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    public boolean shouldHandle() {
        return super.shouldHandle() && PreferenceStore.isNotificationNewCommentChecked();
    }

    @Nullable
    @Override
    protected String getExtraKey(int index) {

        String key;

        switch (index) {

            case 4:
                // moment_uuid wins when both keys are present. With neither, the base class
                // decides, and it defines no key for index 4.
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
                key = "commenter_avatar";
                break;

            case 7:
                key = "comment_action";
                break;

            default:
                key = super.getExtraKey(index);
        }

        return key;
    }

    @Override
    protected String getTypeName() {
        return "new comment";
    }

    @Override
    protected void process(UserInfo message) {

        SyncScheduler.requestSync();
        BroadcastSender.sendNotificationComment(message.getFirstName());
    }
}
