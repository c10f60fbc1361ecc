/*
 * Declares one callback per item kind (moment, video, comment), each taking a non-null item, so
 * one dispatch can drive capture, launching or tracking.
 */
package com.lanmetia.main.sharing;

import android.support.annotation.NonNull;

import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Video;

public interface ItemVisitor {

    void visitMoment(@NonNull Moment momentEntry);

    void visitVideo(@NonNull Video video);

    void visitComment(@NonNull Comment comment);
}
