// Stand-in for Google Play services' GcmReceiver (com.google.android.gms.gcm.GcmReceiver, named in the manifest),
// a push-service receiver no registry serves: it hands the received intent on to the app's own service that
// declares the same action (the GcmListenerService or InstanceIDListenerService subclass).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(null);
        service.setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(service, 0);
        if (services == null || services.isEmpty()) {
            return;
        }
        ResolveInfo target = services.get(0);
        service.setComponent(new ComponentName(target.serviceInfo.packageName, target.serviceInfo.name));
        // Starts the service with no wake lock held, unlike the real GcmReceiver, a
        // WakefulBroadcastReceiver.
        context.startService(service);
    }
}
