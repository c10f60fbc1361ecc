/*
 * Checks the password-reset screen against the local backend. The email arrives through the
 * possible_email extra, the first menu item sends it, and the outcome is read from the latest
 * toast: a confirmation that closes the screen, or a server error that keeps it open.
 */
package com.lanmetia.main.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanmetia.main.R;
import com.lanmetia.main.preferences.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        AppSettings.setApiEndpoint(BackendServer.start());
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void knownEmailIsAcceptedAndTheScreenCloses() throws Exception {
        // The address is passed with spaces around it and is still accepted as a known user.
        ForgotPasswordActivity activity = send(" ann@example.com ");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_reset_requested),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownEmailIsRefusedAndTheScreenStays() throws Exception {
        // An address the backend does not know gets the generic server-error toast, and the screen
        // stays open for another try.
        ForgotPasswordActivity activity = send("nobody@example.com");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.something_wrong_with_server),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private static ForgotPasswordActivity send(String email) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class)
                .putExtra("possible_email", email);
        // Building with setup runs the lifecycle through resume so the options menu exists before
        // the click.
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        assertTrue(shadowOf(activity).clickMenuItem(0));
        // Polls until any toast appears, idling the main looper and sleeping 10 ms up to 1000
        // times, because the server answer arrives asynchronously.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }
}
