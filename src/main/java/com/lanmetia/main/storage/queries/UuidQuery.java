/*
 * Holds the uuid a timeline entry is looked up by; the other uuid-based queries extend it.
 */
package com.lanmetia.main.storage.queries;

import android.support.annotation.NonNull;

public class UuidQuery {
    @NonNull
    public final String uuid;

    public UuidQuery(@NonNull String uuid) {
        this.uuid = uuid;
    }
}
