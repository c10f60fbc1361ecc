/*
 * Reports device storage and network facts: whether external storage is removable, where a disk
 * cache directory lives on external storage, and whether a network connection is up. API level
 * checks choose between newer framework calls and older fallbacks.
 */
package com.lanmetia.main.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.lanmetia.main.NarrativeApplication;

import java.io.File;

public class DeviceUtils {

    public static boolean isStorageRemovable() {
        // Below Gingerbread, storage is treated as removable without asking the system.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || Environment.isExternalStorageRemovable());
    }

    @SuppressWarnings("deprecation")
    public static File getDiskCacheDir(Context context) {
        File cacheDir = null;

        if (hasExternalCacheDir()) {
            // getExternalCacheDir returns null when external storage is unavailable, so callers
            // must handle a null directory.
            cacheDir = context.getExternalCacheDir();
        } else {
            final String cacheDirPath = "/Android/data/" + context.getPackageName() + "/cache/";
            // The fallback builds the app-specific cache path by hand under the external storage
            // root.
            cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
        }

        return cacheDir;
    }

    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) NarrativeApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and is connected; a network still connecting
        // counts as unavailable.
        return activeNetwork != null && activeNetwork.isConnected();
    }

}
