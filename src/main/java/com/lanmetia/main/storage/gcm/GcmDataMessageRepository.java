/*
 * Storage contract for UserInfo records, with each lookup or delete taking a small query object.
 */
package com.lanmetia.main.storage.gcm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.UserInfo;
import com.lanmetia.main.storage.queries.GcmDataMessageByNotificationIdQuery;
import com.lanmetia.main.storage.queries.GcmDataMessageByUuidQuery;
import com.lanmetia.main.storage.queries.GcmDataMessagesByNotificationIdsQuery;

import java.util.List;

public interface GcmDataMessageRepository {
    void save(@NonNull UserInfo gcmDataMessage);

    /**
     * Returns an empty list rather than null when nothing matches; findByNotificationId may return
     * null instead.
     */
    @NonNull
    List<UserInfo> findByUuid(GcmDataMessageByUuidQuery query);

    @Nullable
    UserInfo findByNotificationId(GcmDataMessageByNotificationIdQuery query);

    void deleteByNotificationIds(GcmDataMessagesByNotificationIdsQuery query);
}
