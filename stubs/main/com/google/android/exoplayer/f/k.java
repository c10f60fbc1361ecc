// Stand-in for ExoPlayer r1.x's upstream.DefaultUriDataSource (ProGuard name f.k): the context and user agent
// the MediaPlayer opens the URI with.
package com.google.android.exoplayer.f;

import android.content.Context;

public final class k {
    public final Context context;
    public final String userAgent;

    public k(Context context, d_2 bandwidthMeter, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
