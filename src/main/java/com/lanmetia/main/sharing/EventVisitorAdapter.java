/*
 * Abstract base that gives all three ItemVisitor methods empty bodies, so subclasses override only
 * the item kinds they handle and ignore the rest.
 */
package com.lanmetia.main.sharing;

import android.support.annotation.NonNull;

import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Video;

/**
 * Visitor whose methods do nothing unless overridden.
 */
public abstract class EventVisitorAdapter implements ItemVisitor {
    @Override
    public void visitMoment(@NonNull Moment momentEntry) {

    }

    @Override
    public void visitVideo(@NonNull Video video) {
    }

    @Override
    public void visitComment(@NonNull Comment comment) {

    }
}
