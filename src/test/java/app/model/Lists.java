/*
 * Helpers shared by the list tests. reset restarts the proxy to the test server, clears each
 * singleton's static instance field by reflection so the next getInstance builds a fresh one,
 * turns the ad flags off and installs a new default config. get reads any private field by name.
 * main starts MainActivity, started returns the next started intent, and settle gives background
 * answers time to arrive.
 */
package app.model;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.drabeto.wallpaper.TestSupport;
import com.drabeto.wallpaper.activity.MainActivity;
import com.facebook.ads.NativeAdsManager;
import java.lang.reflect.Field;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the list tests: fresh singletons, private fields, a started MainActivity. */
final class Lists {
    static void reset() throws Exception {
        TestSupport.server();
        for (Class<?> c : new Class<?>[] {WallpaperFetcher.class, WallpaperCache.class, WallpaperListPage.class,
                CategoryPanel.class, PopularPicsView.class, NativeAdCache.class}) {
            // Every class listed must declare a field named exactly instance; otherwise
            // getDeclaredField throws and the test fails in setup.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The receiver is null because the field is static.
            f.set(null, null);
        }
        AdLoader.deliverAds = NativeAdsManager.deliverAds = AdGate.skip = false;
        AppConfigHolder.config = new AppConfigHolder.Config();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        // Only fields declared by the object's own class are found, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Intent started() {
        // This removes the intent from the shadow's queue, and returns null when no activity was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper for about a second while background answers could arrive. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Each round moves the fake clock 100 ms and runs what is due, then sleeps 50 ms of
            // real time so the network threads can answer: about 1 s of fake time in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
