// Stand-in for ExoPlayer r1.x's text.TextTrackRenderer (ProGuard name e.g): the text renderer (the MediaPlayer
// path shows no subtitles, so no cues are sent).
package com.google.android.exoplayer.e;

import android.os.Looper;

import com.google.android.exoplayer.d.h;
import com.google.android.exoplayer.v;

public class g extends v {
    public g(h source, f textRenderer, Looper textRendererLooper) {
    }
}
