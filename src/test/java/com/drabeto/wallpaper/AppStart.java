/*
 * Walks the app's screens from launch under Robolectric with native graphics, so real pixels are
 * drawn. It starts the package's launch activity, lets network and image loads finish, and saves a
 * PNG of the whole window. It then starts whatever activity that screen started, directly or after
 * a longer wait, and stops at the first screen that starts nothing. The StubServer serves as the
 * HTTP proxy for the whole walk and is stopped at the end.
 */
package com.drabeto.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/**
 * The start: runs the app in its host (Robolectric) against the stand-in servers, launching it as
 * Android's launcher would and saving a PNG of each screen it reaches under target/screens/.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 picks a free port.
        StubServer server = StubServer.start(0);
        server.useAsProxy();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = launch(launch);
            // The walk goes on for as long as each screen starts another.
            while (activity != null) {
                settle();
                save(activity);
                // Each activity's own shadow is asked, so only intents started from that screen
                // count.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    // Six seconds of fake time catch screens that start the next one only after a
                    // delay.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
                    next = shadowOf(activity).getNextStartedActivity();
                }
                activity = next == null ? null : launch(next);
            }
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component class, so only explicit intents can be followed.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the network threads answer and Picasso deliver (its 200 ms batch runs on the fake clock). */
    private static void settle() throws InterruptedException {
        // Fifteen rounds give 3 s of fake time and 3 s of real sleep.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The display metrics decide the picture size, since there is no real window to measure.
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // Measuring with EXACTLY and laying out at full size gives the decor view the screen's
        // bounds before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // One file per activity class, so a screen reached twice keeps only its last picture.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
