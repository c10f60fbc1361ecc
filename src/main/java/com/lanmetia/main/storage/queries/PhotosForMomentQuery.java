/*
 * A uuid query for getMoment; withPhotos defaults to false, and SquidTimelineRepository reads the
 * moment's photo rows only when it is true.
 */
package com.lanmetia.main.storage.queries;

import android.support.annotation.NonNull;

public class PhotosForMomentQuery extends UuidQuery {
    public final boolean withPhotos;

    public PhotosForMomentQuery(@NonNull String uuid) {
        this(uuid, false);
    }

    public PhotosForMomentQuery(@NonNull String uuid, boolean withPhotos) {
        super(uuid);
        this.withPhotos = withPhotos;
    }
}
