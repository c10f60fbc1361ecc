/*
 * Callback pair through which a Custom Tabs service connection reports connecting and
 * disconnecting.
 */
package com.lanmetia.main.customtabs;

import android.support.customtabs.CustomTabsClient;

public interface CustomTabsConnectionListener
{
    void onTabsConnected( CustomTabsClient client );
    void onTabsDisconnected();
}
