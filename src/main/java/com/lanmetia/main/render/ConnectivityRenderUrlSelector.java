/*
 * Supplies candidate render URLs for the base selector. On each call it first asks the system
 * connectivity service whether the active network is metered, then builds the list.
 */
package com.lanmetia.main.render;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.v4.net.ConnectivityManagerCompat;

import com.lanmetia.main.model.Video;

public class ConnectivityRenderUrlSelector extends AbstractRenderUrlSelector {

    private ConnectivityManager connectivityManager;

    public ConnectivityRenderUrlSelector(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    @NonNull
    protected String[] candidateUrls(@NonNull Video video) {
        // This is queried on every selection, so a switch between metered and unmetered networks
        // is seen by the next call.
        boolean isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager);
        if (isMetered) {
            // The list runs from 720p down to 240p, so a 1080p render is never offered by this
            // selector.
            return new String[] {
                video.getRender720pUrl(), video.getRender480pUrl(),
                video.getRender360pUrl(), video.getRender240pUrl()
            };
        } else {
            return new String[] {
                video.getRender720pUrl(), video.getRender480pUrl(),
                video.getRender360pUrl(), video.getRender240pUrl()
            };
        }
    }

}
