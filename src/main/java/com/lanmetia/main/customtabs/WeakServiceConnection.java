/*
 * Relays Custom Tabs service connect and disconnect callbacks to a listener held through a weak
 * reference, so the binding does not keep the listener reachable; once the listener has been
 * collected, both callbacks are silently dropped.
 */
package com.lanmetia.main.customtabs;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class WeakServiceConnection extends CustomTabsServiceConnection
{
    private WeakReference listenerRef;

    public WeakServiceConnection( CustomTabsConnectionListener listener )
    {
        listenerRef = new WeakReference( listener );
    }

    @Override
    public void onCustomTabsServiceConnected( ComponentName name, CustomTabsClient client )
    {
        CustomTabsConnectionListener listener = (CustomTabsConnectionListener) listenerRef.get();
        if( listener != null )
            listener.onTabsConnected( client );
    }

    /**
     * Android calls this when the connection to the service is lost, not when the client calls
     * unbindService.
     */
    @Override
    public void onServiceDisconnected( ComponentName name )
    {
        CustomTabsConnectionListener listener = (CustomTabsConnectionListener) listenerRef.get();
        if( listener != null )
            listener.onTabsDisconnected();
    }
}
