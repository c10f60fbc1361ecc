/*
 * Visits an item and stores a share-dialog fragment for it in the public field, which callers read
 * after the visit. Moments produce a MomentShareFragment and videos a VideoShareFragment. Comments
 * leave the field unchanged, so it stays null if nothing was visited before.
 */
package com.lanmetia.main.sharing;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.share.dialog.MomentShareFragment;
import com.lanmetia.main.share.dialog.VideoShareFragment;

/**
 * Capture just the fragment for optional use elsewhere
 */
public class FragmentCapture implements ItemVisitor {
    public Fragment fragment;

    @Override
    public void visitMoment(@NonNull Moment momentEntry) {
        fragment = MomentShareFragment.newInstance(momentEntry);
    }

    @Override
    public void visitVideo(@NonNull Video video) {
        fragment = VideoShareFragment.newInstance(video);
    }

    @Override
    public void visitComment(@NonNull Comment comment) {
    }
}
