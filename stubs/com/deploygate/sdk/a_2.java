// Stand-in for the DeployGate SDK (com.deploygate.sdk.DeployGate, ProGuard name a_2), a test-distribution service
// no registry serves: it keeps the registered callbacks and, with no DeployGate service on the device, calls none.
package com.deploygate.sdk;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private static final List<b_2> callbacks = new ArrayList<b_2>();

    /** registerCallback(callback, refreshImmediately). */
    public static synchronized void a(b_2 callback, boolean refreshImmediately) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /** unregisterCallback(callback). */
    public static synchronized void a(b_2 callback) {
        callbacks.remove(callback);
    }
}
