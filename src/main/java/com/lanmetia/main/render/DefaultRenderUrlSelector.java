/*
 * Lists every render of a video from 1080p down to 240p, so the base selector returns the highest
 * resolution present. For example, a video with only 480p and 240p renders yields the 480p URL.
 */
package com.lanmetia.main.render;

import android.support.annotation.NonNull;

import com.lanmetia.main.model.Video;

/***************************************************************************************************
 * Selector that prioritizes high-quality video.
 **************************************************************************************************/
public class DefaultRenderUrlSelector extends AbstractRenderUrlSelector {

    @Override
    @NonNull
    protected String[] candidateUrls(@NonNull Video video) {
        return new String[] {
            video.getRender1080pUrl(), video.getRender720pUrl(),
            video.getRender480pUrl(), video.getRender360pUrl(),
            video.getRender240pUrl()
        };
    }

}
