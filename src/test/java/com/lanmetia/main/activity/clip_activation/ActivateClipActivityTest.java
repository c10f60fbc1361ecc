package com.lanmetia.main.activity.clip_activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.LinearLayout;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.PreferenceStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import clip.Clip;

/**
 * A signed-in user activates a Clip 2: version, setup page, scan, pairing against the clip and
 * backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateClipActivityTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void scansPairsRegistersAndKeepsTheClip() throws Exception {
        // the screens animate without end: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        Clip clip = Clip.install();
        SignIn.asAnn();
        RequestFactory api = new RequestFactory();
        // the host creates BLEService when the pairing screen binds it; the stand-in creates it
        // beforehand, with the clip's address, then the address is forgotten again
        PreferenceStore.setClipMac(Clip.ADDRESS);
        Clip.hostBleService();
        PreferenceStore.setClipMac(null);

        ActivateClipActivity activity = Robolectric.buildActivity(ActivateClipActivity.class).setup().get();
        activity.findViewById(R.id.clip_2).performClick();
        idle();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_option_next));
        idle();
        LinearLayout found = (LinearLayout) activity.findViewById(R.id.clip_list);
        assertEquals(1, found.getChildCount());
        found.getChildAt(0).performClick();
        for (int i = 0; i < 2000 && !ClipPreferences.isPaired(); i++) {
            idle();
            Thread.sleep(5);
        }
        assertTrue(ClipPreferences.isPaired());
        assertTrue(((String) clip.getProperty("accessToken")).length() > 0);
        assertEquals(Clip.ADDRESS, PreferenceStore.getClipMac());
        assertEquals("C1000001", ClipPreferences.getSerialNumber());
        RequestFuture<Object> camera = RequestFuture.newFuture();
        api.requestByAlias("C1000001", camera, camera);
        assertNotNull(await(camera));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static <T> T await(RequestFuture<T> future) throws Exception {
        for (int i = 0; i < 1000 && !future.isDone(); i++) {
            idle();
            Thread.sleep(10);
        }
        return future.get();
    }
}
