/*
 * Records a plural name for the kind of item last visited, so a caller must first run a visit and
 * only then call getTypeName.
 */
package com.lanmetia.main.sharing;

import android.support.annotation.NonNull;

import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Video;

/**
 * Captures the plural type name of the visited item.
 */
public class TypeNameCapture extends EventVisitorAdapter {
    private String typeName = null;

    @Override
    public void visitMoment(@NonNull Moment momentEntry) {
        typeName = "moments";
    }

    @Override
    public void visitVideo(@NonNull Video video) {
        typeName = "videos";
    }

    @Override
    public void visitComment(@NonNull Comment comment) {
        typeName = "comments";
    }

    public String getTypeName() {
        // A null value means no visit has happened yet, so reading too early fails with
        // IllegalStateException rather than returning null.
        if(typeName == null) throw new IllegalStateException("Not yet accepted");
        return typeName;
    }
}
