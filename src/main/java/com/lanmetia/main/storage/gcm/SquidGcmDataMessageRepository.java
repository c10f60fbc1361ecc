/*
 * Stores UserInfo records as GcmDataMessageModel rows in NarrativeDatabase, using
 * GcmDataMessageMapper to convert in both directions. Lookups filter on the UUID or
 * NOTIFICATION_UUID column. deleteByNotificationIds groups its per-id calls between database.l()
 * and database.m(), with database.o() in a finally block.
 */
package com.lanmetia.main.storage.gcm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.database.squidb.NarrativeDatabase;
import com.lanmetia.main.database.squidb.mappers.GcmDataMessageMapper;
import com.lanmetia.main.database.squidb.models.GcmDataMessageModel;
import com.lanmetia.main.model.UserInfo;
import com.lanmetia.main.storage.queries.GcmDataMessageByNotificationIdQuery;
import com.lanmetia.main.storage.queries.GcmDataMessageByUuidQuery;
import com.lanmetia.main.storage.queries.GcmDataMessagesByNotificationIdsQuery;
import com.yahoo.squidb.a.i;
import com.yahoo.squidb.a.p;

import java.util.ArrayList;
import java.util.List;

public class SquidGcmDataMessageRepository implements GcmDataMessageRepository {
    private final NarrativeDatabase database;
    private GcmDataMessageMapper mapper;

    public SquidGcmDataMessageRepository(NarrativeDatabase database) {
        this.database = database;
        this.mapper = new GcmDataMessageMapper();
    }

    /**
     * A fresh model is made on every call, so no state from an earlier save carries over.
     */
    @Override
    public void save(@NonNull UserInfo gcmDataMessage) {
        GcmDataMessageModel model = new GcmDataMessageModel();
        this.mapper.applyToModel(gcmDataMessage, model);
        this.database.a(model);
    }

    @Override
    @NonNull
    public List<UserInfo> findByUuid(GcmDataMessageByUuidQuery query) {
        // Selects from GcmDataMessageModel.TABLE with a criterion built from the UUID column and
        // the query's uuid.
        com.yahoo.squidb.data.b_2 cursor = this.database.a(GcmDataMessageModel.class, p.a(new i[0]).a(GcmDataMessageModel.TABLE).a(GcmDataMessageModel.UUID.a((Object) query.uuid)));
        List<UserInfo> gcmDataMessages = new ArrayList<>(cursor.getCount());
        // One model is refilled for every row, so each mapped UserInfo must not rely on this model
        // staying unchanged; an empty cursor yields an empty list, and the finally block closes
        // the cursor even if mapping throws.
        GcmDataMessageModel model = new GcmDataMessageModel();

        try {
            while(cursor.moveToNext()) {
                model.a(cursor, GcmDataMessageModel.PROPERTIES);
                gcmDataMessages.add(this.mapper.toGcmDataMessage(model));
            }
        } finally {
            cursor.close();
        }

        return gcmDataMessages;
    }

    @Override
    @Nullable
    public UserInfo findByNotificationId(GcmDataMessageByNotificationIdQuery query) {
        GcmDataMessageModel model = (GcmDataMessageModel)this.database.a(GcmDataMessageModel.class, GcmDataMessageModel.NOTIFICATION_UUID.a((Object) query.notificationId), GcmDataMessageModel.PROPERTIES);
        return this.mapper.toGcmDataMessage(model);
    }

    @Override
    public void deleteByNotificationIds(GcmDataMessagesByNotificationIdsQuery query) {
        // m() is reached only after every id has been processed without an exception, while o()
        // runs in every case; an empty array still runs l, m and o with no calls between, and a
        // null array throws inside the try, so o() still runs.
        this.database.l();

        try {
            for (String notificationId : query.notificationIds) {
                this.database.a(GcmDataMessageModel.class, GcmDataMessageModel.NOTIFICATION_UUID.a((Object) notificationId));
            }

            this.database.m();
        } finally {
            this.database.o();
        }

    }
}
