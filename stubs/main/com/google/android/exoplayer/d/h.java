// Stand-in for ExoPlayer r1.x's extractor.ExtractorSampleSource (ProGuard name d.h): holds the URI and the data
// source the player's MediaPlayer reads from.
package com.google.android.exoplayer.d;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.f.k;

import java.io.IOException;

public final class h {
    public final Uri uri;
    public final k dataSource;

    /**
     * The allocator, buffer size and listener are ignored here; ExoPlayer's source loads and
     * reports through them.
     */
    public h(Uri uri, k dataSource, com.google.android.exoplayer.f.h allocator, int requestedBufferSize,
            Handler eventHandler, a_2 eventListener, int eventSourceId) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    /** EventListener. */
    public interface a_2 {
        /** onLoadError. */
        void a(int sourceId, IOException e);
    }
}
