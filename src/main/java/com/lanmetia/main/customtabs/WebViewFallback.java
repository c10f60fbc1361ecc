/*
 * Opens the URI in the app's own WebViewActivity, serving as the handler openUrl calls when no
 * Custom Tabs browser exists.
 */
package com.lanmetia.main.customtabs;

import android.app.Activity;
import android.net.Uri;

import com.lanmetia.main.activity.statuspage.WebViewActivity;

public class WebViewFallback implements CustomTabsManager.FallbackCallback
{
    @Override
    public void openFallback( Activity activity, Uri uri )
    {
        activity.startActivity( WebViewActivity.newIntent( activity, uri ) );
    }
}
