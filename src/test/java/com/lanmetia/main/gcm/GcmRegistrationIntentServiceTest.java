/*
 * Signs in a test user, starts push registration and runs the queued GcmRegistrationIntentService,
 * waiting until PreferenceStore marks the token as sent and holds a server device uuid. Deleting
 * the InstanceID token and running the InstanceID listener service queues registration again,
 * which must store a different device uuid. The last step unregisters that uuid on the server,
 * which works only for a device the server holds for this user. tearDown stops the backend after
 * the test.
 */
package com.lanmetia.main.gcm;

import static com.lanmetia.main.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.iid.InstanceID;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Push registration gets an InstanceID token and claims the device on the server; a new token is claimed again. */
@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationIntentServiceTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void claimsTheDeviceAndReclaimsOnTokenRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registration and the later unregister run as this signed-in user.
        SignIn.asAnn();

        // startRegistration only queues the service; register pulls that intent and runs the
        // service itself.
        GcmRegistrationIntentService.startRegistration(app);
        register(app);
        // Kept to compare with the uuid after the token refresh.
        String first = PreferenceStore.getServerDeviceUuid();

        // A new InstanceID token makes Play services start the listener, which registers the new token.
        InstanceID.getInstance(app).deleteToken(app.getString(R.string.gcm_defaultSenderId), "GCM");
        // The listener service is built with the intent action Play services uses for token
        // refresh, and its start queues a new registration.
        Robolectric.buildService(NarrativeInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        register(app);
        // A new token is claimed as a new device, so the stored uuid changes.
        assertNotEquals(first, PreferenceStore.getServerDeviceUuid());

        // The server only unregisters a device it holds for this user.
        RequestFuture<Object> unregister = RequestFuture.newFuture();
        // The future serves as both success and error listener, so await sees either result.
        new RequestFactory().unregisterDevice(PreferenceStore.getServerDeviceUuid(), unregister, unregister);
        await(unregister);
    }

    private static void register(Application app) throws Exception {
        // Takes the oldest started service from the queue, so each register call consumes exactly
        // one pending registration.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmRegistrationIntentService.class, started).create().startCommand(0, 1);
        // Waits for the sent flag, because the service's server call completes asynchronously.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceStore.isGcmRegistrationTokenSent();
            }
        });
    }
}
