/*
 * Follows the first-run chain SetupActivity, AuthorityActivity, RecommendActivity, MainActivity,
 * reading each hand-over from the application shadow's started activities with next().
 * RecommendActivity waits until PicWallpaperService is the current wallpaper, which
 * LiveWallpaperTest.setWallpaper sets. It checks again on resume. The second test covers the clear
 * control on TransparentWallpaperActivity, which empties the static BitmapHolder fields and closes
 * only with a network.
 */
package com.drabeto.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.drabeto.wallpaper.service.LiveWallpaperTest;
import com.drabeto.wallpaper.service.PicWallpaperService;

import hd.background.wallpaper.theme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.model.BitmapHolder;

/** The onboarding screens and the transparent wallpaper screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Started activities are recorded on the application's shadow, so every hand-over is read from
     * here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void setupAsksPermissionThenRecommendClosesOnceOurWallpaperIsCurrent() throws Exception {
        Activity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // SetupActivity finishes at once and only passes on to AuthorityActivity.
        assertTrue(setup.isFinishing());
        Intent next = next(AuthorityActivity.class);
        AuthorityActivity authority = Robolectric.buildActivity(AuthorityActivity.class, next).setup().get();
        String[] asked = shadowOf(authority).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES}, asked);
        assertFalse(authority.isFinishing());
        // Refused or not, onboarding goes on.
        authority.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(authority.isFinishing());
        next = next(RecommendActivity.class);
        // Cleared so the check below sees only what RecommendActivity starts.
        shadowOf(app).clearNextStartedActivities();

        ActivityController<RecommendActivity> recommend = Robolectric.buildActivity(RecommendActivity.class, next).setup();
        assertFalse(recommend.get().isFinishing());
        // PicWallpaperService is not yet current, so nothing starts.
        assertNull(shadowOf(app).getNextStartedActivity());
        LiveWallpaperTest.setWallpaper(new ComponentName(app, PicWallpaperService.class));
        // Pause and resume make it check again, and now PicWallpaperService is current.
        recommend.pause().resume();
        next(MainActivity.class);
        assertTrue(recommend.get().isFinishing());

        // Already granted: straight on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // With the permission already granted, it finishes during setup without asking.
        assertTrue(Robolectric.buildActivity(AuthorityActivity.class).setup().get().isFinishing());
        next(RecommendActivity.class);
    }

    @Test
    public void transparentClearDropsBitmapsAndClosesOnlyWhenOnline() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Read before the loop, because the first round replaces the active network with null.
        NetworkInfo online = cm.getActiveNetworkInfo();
        for (NetworkInfo network : new NetworkInfo[] {null, online}) {
            shadowOf(cm).setActiveNetworkInfo(network);
            // Refilled each round, with thumbnail set to the same bitmap, so clearing is checked
            // both offline and online.
            BitmapHolder.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            BitmapHolder.thumbnail = BitmapHolder.bitmap;
            Activity screen = Robolectric.buildActivity(TransparentWallpaperActivity.class).setup().get();
            screen.findViewById(R.id.qg).performClick();
            assertNull(BitmapHolder.bitmap);
            assertNull(BitmapHolder.thumbnail);
            // The screen finishes only when a network is present.
            assertEquals(network != null, screen.isFinishing());
            if (network == null) {
                assertEquals("Please connect to the network", ShadowToast.getTextOfLatestToast());
                // Offline, it also opens wireless settings.
                assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
            }
        }
    }

    private Intent next(Class<? extends Activity> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Also fails, with a null pointer, when nothing was started.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
