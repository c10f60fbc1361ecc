package com.lanmetia.main.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class ConnectivityReceiver extends BroadcastReceiver
{
    private Context context;
    private ConnectivityListener listener;

    /**
     * Nothing is registered until register() is called.
     */
    public ConnectivityReceiver(Context context, ConnectivityListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Register the receiver with the context.
     *
     * @return an instance of this receiver to enable method chaining
     */
    public ConnectivityReceiver register()
    {
        final IntentFilter connectionChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registers with the stored context, not the one later passed to onReceive.
        context.registerReceiver(this, connectionChangeFilter);

        return this;
    }

    /**
     * Unregisters the receiver from the context.
     */
    public void unregister()
    {
        context.unregisterReceiver(this);
    }

    /**
     * Drops the references to the context and the listener.
     */
    public void clear()
    {
        context = null;
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing extra defaults to false and is reported as connected.
        final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (!noConnectivity)
        {
            listener.onConnected();
        }
        else
        {
            listener.onDisconnected();
        }
    }

    public interface ConnectivityListener
    {
        /**
         * Fires when the Android OS reports no internet connection.
         */
        void onDisconnected();

        /**
         * Fires when the Android OS reports an internet connection.
         */
        void onConnected();
    }
}
