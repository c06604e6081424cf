/*
 * Boots the app from LoadingPage against a local server and checks that, after three seconds of
 * main-looper time, the splash has started LoginActivity. Each screen reached is drawn into a PNG
 * under target/screens, named by step number and activity class.
 */
package com.elretia.jinan;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elretia.jinan.activity.LoadingPage;
import com.elretia.jinan.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import stubs.server.Server;

/**
 * The start (README: mvn -B test -Dtest=StartApp): runs the stand-in server and launches the app from its
 * launcher, LoadingPage, as a device would, saving a picture of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Device.RealSleepClock.class)
public class StartApp {

    /**
     * The Device is built before the activity so earlier services and singletons are cleared
     * first; the server is stopped in finally even when an assertion fails.
     */
    @Test
    public void start() throws Exception {
        Server server = Server.start();
        try {
            Device device = new Device();
            Activity splash = Robolectric.buildActivity(LoadingPage.class).setup().get();
            device.runServices();
            save(splash, "1-LoadingPage");
            // idleFor advances the paused clock by three seconds and runs every main-thread task
            // that falls due within that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Activity login = device.open(splash);
            save(login, "2-" + login.getClass().getSimpleName());
            assertTrue(login instanceof LoginActivity);
        } finally {
            server.stop();
        }
    }

    /**
     * The looper is idled first so pending layout is done; a view not yet laid out would have zero
     * size, which createBitmap rejects.
     */
    private static void save(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
