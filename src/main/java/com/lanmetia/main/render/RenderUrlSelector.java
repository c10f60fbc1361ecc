package com.lanmetia.main.render;

import android.support.annotation.NonNull;

import com.lanmetia.main.model.Video;

/***************************************************************************************************
 * Simple renderer for choosing which render URL to display for a given video.
 **************************************************************************************************/
public interface RenderUrlSelector {

    /**
     * Select a render URL for a video.
     *
     * @param video The video.
     * @return The render URL to use.
     * @throws NoRenderUrlException Thrown if no renders are available for the video.
     */
    @NonNull
    String selectRenderUrl(@NonNull Video video) throws NoRenderUrlException;

}
