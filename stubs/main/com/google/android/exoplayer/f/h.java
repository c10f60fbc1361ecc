// Stand-in for ExoPlayer r1.x's upstream.DefaultAllocator (ProGuard name f.h); the MediaPlayer buffers itself.
package com.google.android.exoplayer.f;

public final class h {
    public h(int individualAllocationSize) {
    }
}
