/*
 * Opens URLs in a browser that supports Custom Tabs and hands them to a caller-supplied fallback
 * when the device has no such browser. bind starts a service connection through a
 * WeakServiceConnection, which calls back into onTabsConnected and onTabsDisconnected; those store
 * or clear the client and notify an optional listener. unbind releases the binding and resets the
 * shared client and session fields, so bind can start a fresh connection afterwards.
 */
package com.lanmetia.main.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

public class CustomTabsManager implements CustomTabsConnectionListener
{
    public interface TabsListener
    {
        void onTabsReady();
        void onTabsGone();
    }

    public interface FallbackCallback
    {
        void openFallback( Activity activity, Uri uri );
    }

    private CustomTabsServiceConnection connection;

    private CustomTabsClient client;
    private CustomTabsSession session;
    private TabsListener listener;

    /**
     * The intent is pinned to the package found on the device so launchUrl opens that browser;
     * with no such package and a null fallback, the call does nothing.
     */
    public static void openUrl( Activity activity, CustomTabsIntent intent, Uri uri, FallbackCallback fallback )
    {
        String pkg = CustomTabsClient.getPackageName( activity, null );
        if( pkg == null ) {
            if( fallback != null ) {
                fallback.openFallback( activity, uri );
            }
        }
        else {
            intent.intent.setPackage( pkg );
            intent.launchUrl( activity, uri );
        }
    }

    public void unbind( Activity activity )
    {
        if( connection != null ) {
            activity.unbindService( connection );

            client = null;
            session = null;
            connection = null;
        }
    }

    public void bind( Activity activity )
    {
        // A non-null client means the service is already connected, so a second bind is skipped.
        if( client != null )
            return;

        String pkg = CustomTabsClient.getPackageName( activity, null );
        if( pkg != null ) {
            // The connection keeps only a weak reference to this manager, so the binding alone
            // does not keep the manager reachable.
            connection = new WeakServiceConnection( this );
            CustomTabsClient.bindCustomTabsService( activity, pkg, connection );
        }
    }

    @Override
    public void onTabsConnected( CustomTabsClient client )
    {
        this.client = client;
        // warmup is called with flags 0, asking the connected browser to get ready before the
        // first launch.
        this.client.warmup( 0 );

        if( listener != null )
            listener.onTabsReady();
    }

    @Override
    public void onTabsDisconnected()
    {
        client = null;
        session = null;

        if( listener != null )
            listener.onTabsGone();
    }
}
