/*
 * Opens the detail screen for a visited item from the stored activity and asks for a result under
 * the stored request code. Moments go through MomentActivity.startForResult. Videos get an intent
 * from VideoActivity.createIntent, passing the current tab when the host is MainActivity and 1
 * otherwise, and are then started with startActivityForResult.
 */
package com.lanmetia.main.sharing;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.activity.moment.MomentActivity;
import com.lanmetia.main.activity.video.VideoActivity;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Video;

public class ItemActivityLauncher implements ItemVisitor{

    private Activity activity;

    private int requestCode;

    /**
     * The same request code is used for moments and videos.
     */
    public ItemActivityLauncher(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void visitMoment(@NonNull Moment momentEntry) {
        MomentActivity.startForResult(activity, momentEntry, requestCode);
    }

    @Override
    public void visitVideo(@NonNull Video video) {
        // Outside MainActivity, index 1 sets up no previous/next buttons
        Intent intent = VideoActivity.createIntent(activity, video, activity instanceof MainActivity ? ((MainActivity)activity).getCurrentTab() : 1);
        // The outcome returns to this activity's onActivityResult tagged with requestCode, so the
        // caller must handle that code there.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void visitComment(@NonNull Comment comment) {
        throw new RuntimeException("Not yet implemented");
    }
}
