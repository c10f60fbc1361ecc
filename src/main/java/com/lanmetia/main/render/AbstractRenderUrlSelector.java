/*
 * Picks a render URL for a video by asking the subclass for an ordered array of candidate URLs and
 * returning the first non-null one. An array that is empty or holds only nulls raises
 * NoRenderUrlException instead.
 */
package com.lanmetia.main.render;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.model.Video;

import timber.log.Timber;

/***************************************************************************************************
 * Abstract implementation of a RenderUrlSelector that picks the first available candidate URL.
 **************************************************************************************************/
public abstract class AbstractRenderUrlSelector implements RenderUrlSelector {

    @Override
    @NonNull
    public String selectRenderUrl(@NonNull Video video) throws NoRenderUrlException {
        // The array order is the priority. For example, candidates {null, "b", "c"} give "b", and
        // {null, null} give null, which leads to the exception below.
        String renderUrl = firstNonNull(candidateUrls(video));
        if (renderUrl == null) {
            throw new NoRenderUrlException();
        }
        Timber.d("Selected render URL: %s", renderUrl);
        return renderUrl;
    }

    @NonNull
    protected abstract String[] candidateUrls(@NonNull Video video);

    @Nullable
    private static String firstNonNull(@NonNull String[] candidates) {
        for (String candidate : candidates) {
            if (candidate != null) {
                return candidate;
            }
        }
        return null;
    }

}
