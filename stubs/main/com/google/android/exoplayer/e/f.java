// Stand-in for ExoPlayer r1.x's text.TextRenderer (ProGuard name e.f): the receiver of subtitle cues.
package com.google.android.exoplayer.e;

import java.util.List;

public interface f {
    /** onCues. */
    void a(List cues);
}
