/*
 * A uuid query whose type selects getMomentSummary, which returns the entry's video part.
 */
package com.lanmetia.main.storage.queries;

import android.support.annotation.NonNull;

public class MomentSummaryQuery extends UuidQuery {
    public MomentSummaryQuery(@NonNull String uuid) {
        super(uuid);
    }
}
