/*
 * Builds the player's renderers for one URI synchronously: one sample source, fed by a data source
 * and a bandwidth meter, is shared by the video, audio and text renderers. All of them report to
 * the VideoPlayer through its main handler. The renderers go into an array at the TYPE_ indexes
 * and are handed back through player.onRenderers before buildRenderers returns, so cancel has
 * nothing left to undo.
 */
package com.lanmetia.main.player2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.e.g;
import com.google.android.exoplayer.f.h;
import com.google.android.exoplayer.f.i;
import com.google.android.exoplayer.f.k;
import com.google.android.exoplayer.l;
import com.google.android.exoplayer.o;
import com.google.android.exoplayer.v;

/**
 * Builds the video, audio and text renderers for a single URI.
 */
public class ExtractorRendererBuilder implements VideoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final Uri uri;
    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }
    @Override
    public void buildRenderers(VideoPlayer player) {
        h allocator = new h(65536);
        // The handler comes from VideoPlayer and is created on the thread that constructed it, so
        // every callback below arrives on that thread.
        Handler mainHandler = player.getMainHandler();
        i bandwidthMeter = new i(mainHandler, null);
        k dataSource = new k(context, bandwidthMeter, userAgent);
        com.google.android.exoplayer.d.h sampleSource = new com.google.android.exoplayer.d.h(uri, dataSource, allocator, 16777216,
                mainHandler, player, 0);
        o videoRenderer = new o(context, sampleSource, l.a,
                1, 5000L, mainHandler, player, 50);
        com.google.android.exoplayer.k audioRenderer = new com.google.android.exoplayer.k(sampleSource, l.a, null, true,
                mainHandler, player, com.google.android.exoplayer.a.a_2.a(context), 3);
        g textRenderer = new g(sampleSource, player, mainHandler.getLooper());
        // Invoke the callback.
        v[] renderers = new v[VideoPlayer.RENDERER_COUNT];
        renderers[VideoPlayer.TYPE_VIDEO] = videoRenderer;
        renderers[VideoPlayer.TYPE_AUDIO] = audioRenderer;
        renderers[VideoPlayer.TYPE_TEXT] = textRenderer;
        // bandwidthMeter arrives as onRenderers' second parameter and is kept in VideoPlayer's
        // rendererBuilderCallbacks field.
        player.onRenderers(renderers, bandwidthMeter);
    }
    @Override
    public void cancel() {
        // Do nothing.
    }
}
