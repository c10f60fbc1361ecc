/*
 * Boots the app inside Robolectric as a JUnit test and reports where launching it ends up. It
 * first starts the backend server, points the API endpoint setting at it and installs the clip. It
 * then builds one activity after another, idling the main looper and following the next started
 * activity, for at most ten hops. The last activity's decor view is drawn into a PNG, which native
 * graphics mode renders for real. Its visible texts are printed.
 */
package com.lanmetia.main.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.preferences.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of the README's start command (mvn test -Dtest=Start): Robolectric creates the manifest's
 * Application, this starts the backend stand-in (stubs/main/backend) and points the app's api_endpoint setting at it,
 * puts the clip stand-in (stubs/test/clip) in range and, once a clip is paired, hosts BLEService's binder, then starts the launcher activity (or the one named by -Dstart=.activity.Name), follows the
 * activities it starts, saves a PNG of the resumed screen under target/start/ and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String endpoint = backend.BackendServer.start();
        // The endpoint is set before any activity exists, so every request the app makes goes to
        // this server.
        AppSettings.setApiEndpoint(endpoint);
        System.out.println("BACKEND " + endpoint);
        clip.Clip.install();
        // The BLE service binder is hosted only once a clip MAC is stored in the preferences.
        if (PreferenceStore.hasClipMac()) {
            clip.Clip.hostBleService();
        }
        String target = System.getProperty("start", "");
        // An empty -Dstart selects the launcher intent. A leading dot gets the package name
        // prefixed, so ".activity.Name" becomes the package name followed by ".activity.Name". Any
        // other value is used as a full class name.
        Intent intent = target.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, target.startsWith(".") ? app.getPackageName() + target : target);
        Activity activity = null;
        // The cap of ten hops ends chains where activities keep starting each other.
        for (int hop = 0; intent != null && hop < 10; hop++) {
            String name = intent.getComponent().getClassName();
            System.out.println("START " + name);
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            // setup() runs the activity through create, start and resume. The idle after it
            // flushes posted work, so a forward to another activity has been recorded.
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper();
            intent = shadowOf(app).getNextStartedActivity();
            // An intent with no component, or one aimed at another package, cannot be built here,
            // so following stops at the current activity.
            if (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
                System.out.println("START leaves the app: " + intent);
                intent = null;
            }
        }
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps both sides at least 1, because createBitmap rejects a zero width or
        // height from an unlaid-out decor.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("SHOWN " + activity.getClass().getName() + " -> " + out.getAbsolutePath());
        printTexts(decor);
    }

    /**
     * Walks the view tree depth first in child order. An invisible or gone view skips its whole
     * subtree. Every non-empty TextView subclass, buttons included, is printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
