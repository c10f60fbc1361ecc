/*
 * Value holder for the uuid that SquidGcmDataMessageRepository.findByUuid matches against the UUID
 * column.
 */
package com.lanmetia.main.storage.queries;

import android.support.annotation.NonNull;

public class GcmDataMessageByUuidQuery {
    @NonNull
    public final String uuid;

    public GcmDataMessageByUuidQuery(@NonNull String uuid) {
        this.uuid = uuid;
    }
}
