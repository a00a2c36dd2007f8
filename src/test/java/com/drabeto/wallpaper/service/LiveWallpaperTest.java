/*
 * Robolectric tests, with native graphics so pixels can be read, of setting a picture as wallpaper
 * and of PicWallpaperService's engine drawing it. PicDetailActivity's button either asks the
 * system live-wallpaper chooser for PicWallpaperService or, when that service is already current,
 * opens PicDetailAdActivity; NetworkChecker keeps the url either way. State passes through static
 * holders (BitmapHolder's bitmaps, NetworkChecker's url, path, mode and ready flag, Prefs), which
 * setUp and the tests reset. Drawn results are checked at the centre pixel of a 90×160 canvas
 * against colorOf, the colour expected for each picture id.
 */
package com.drabeto.wallpaper.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.drabeto.wallpaper.TestSupport;
import com.drabeto.wallpaper.activity.PicDetailActivity;
import com.drabeto.wallpaper.activity.PicDetailAdActivity;
import com.drabeto.wallpaper.bean.PicDetailData;

import hd.background.wallpaper.theme.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.model.AppPrefs;
import app.model.BitmapHolder;
import app.model.NetworkChecker;
import app.model.Prefs;
import app.model.ScreenUtils;

/** Setting a wallpaper, which the engine then draws, and the daily wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The bitmap is static, so a picture left by an earlier test would let drawnPixel's wait
        // pass before anything was fetched.
        BitmapHolder.bitmap = null;
        TestSupport.server();
    }

    /** Makes the component the current live wallpaper (shadowed hidden API); used by other tests too. */
    public static void setWallpaper(ComponentName component) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setWallpaperComponent is hidden API, so it is reached by reflection after granting the
        // permission the call checks.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.class.getMethod("setWallpaperComponent", ComponentName.class)
                .invoke(WallpaperManager.getInstance(app), component);
    }

    @Test
    public void cropOnUncroppablePictureSetsItAsOurWallpaper() throws Exception {
        String url = "http://api.wallpaper.example/img/2.png";
        PicDetailData item = new PicDetailData();
        item.url = url;
        ArrayList<PicDetailData> data = new ArrayList<>();
        data.add(item);
        Intent intent = new Intent(app, PicDetailActivity.class).putExtra("currentUrl", url)
                .putExtra("data", data).putExtra("isCanCrop", false);
        PicDetailActivity detail = Robolectric.buildActivity(PicDetailActivity.class, intent).setup().get();
        ComponentName ours = new ComponentName(app, PicWallpaperService.class);

        // No wallpaper, then another service: the system's chooser is asked for ours.
        ComponentName other = new ComponentName(app.getPackageName(), "com.other.Wallpaper");
        // The foreign service gets this app's ApplicationInfo and the wallpaper meta-data so it
        // reads as a real live-wallpaper service that setWallpaper can select.
        ServiceInfo info = shadowOf(app.getPackageManager()).addServiceIfNotPresent(other);
        info.applicationInfo = app.getApplicationInfo();
        info.metaData = new Bundle();
        info.metaData.putInt(WallpaperService.SERVICE_META_DATA, R.xml.wallpaper);
        // null stands for no wallpaper set yet; both it and a foreign wallpaper must give the same
        // chooser intent naming our service.
        for (ComponentName current : new ComponentName[] {null, other}) {
            if (current != null) {
                setWallpaper(current);
            }
            assertFalse(NetworkChecker.isOurWallpaper());
            detail.findViewById(R.id.gk).performClick();
            // getNextStartedActivity consumes the intent, so each round sees only the one its own
            // tap started.
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, next.getAction());
            assertEquals(ours, next.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
            assertEquals(url, NetworkChecker.getUrl());
        }

        // Ours is current: the same tap opens the result page.
        setWallpaper(ours);
        assertTrue(NetworkChecker.isOurWallpaper());
        detail.findViewById(R.id.gk).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PicDetailAdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));

        // The engine fetches the chosen picture and draws it.
        assertEquals(colorOf(url), drawnPixel());
    }

    @Test
    public void savedCropIsDrawnOverTheEarlierPicture() throws Exception {
        // The crop is one solid colour, while BitmapHolder.bitmap is a new ARGB_8888 bitmap, which
        // is all transparent zeros; a centre pixel of 0xFF3366CC therefore proves the file, not
        // the held picture, was drawn.
        Bitmap crop = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
        crop.eraseColor(0xFF3366CC);
        java.io.File file = new java.io.File(app.getCacheDir(), "crop.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            crop.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As CropActivity's confirm leaves it: the earlier picture is still held.
        BitmapHolder.bitmap = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
        BitmapHolder.fixedBitmap = null;
        NetworkChecker.setMode(0);
        NetworkChecker.setReady(true);
        NetworkChecker.setPath(file.getAbsolutePath());
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        engine().draw(new Canvas(bitmap));
        // (45, 80) is the centre of the 90×160 canvas, ten times the crop's 9×16 size.
        assertEquals(0xFF3366CC, bitmap.getPixel(45, 80));
        // Resets NetworkChecker's statics so later tests do not draw this crop.
        NetworkChecker.clearState();
    }

    /**
     * Each onVisibilityChanged(true) call is where the engine is expected to decide on a fetch;
     * with the setting off even a stale date fetches nothing, and with it on, today's stored date
     * does the same.
     */
    @Test
    public void dailyWallpaperIsFetchedOncePerDate() throws Exception {
        String today = ScreenUtils.getCurrentDate();
        PicWallpaperService.PicEngine engine = engine();
        // Setting off, or today's picture already fetched: nothing is asked.
        Prefs.put("everyDayBgDate", "2000.01.01");
        engine.onVisibilityChanged(true);
        AppPrefs.getInstance().setEveryDayReplaceBg(true);
        Prefs.put("everyDayBgDate", today);
        engine.onVisibilityChanged(true);
        // Waits a second and drains the main looper so a wrongly started fetch would have set the
        // daily url before the check.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", NetworkChecker.getDailyUrl());

        // A stale date with the setting on must start the fetch, which ends by storing today's
        // date.
        Prefs.put("everyDayBgDate", "2000.01.01");
        engine.onVisibilityChanged(true);
        assertTrue(TestSupport.waitFor(() -> today.equals(AppPrefs.getInstance().getEveryDayBgDate())));
        String url = NetworkChecker.getDailyUrl();
        assertTrue(url, url.matches("http://api\\.wallpaper\\.example/img/\\d+\\.png"));
        assertEquals(colorOf(url), drawnPixel());
    }

    private static PicWallpaperService.PicEngine engine() {
        return (PicWallpaperService.PicEngine) Robolectric.setupService(PicWallpaperService.class).onCreateEngine();
    }

    /** Draws with a new engine until the picture has arrived; returns the centre pixel. */
    private static int drawnPixel() throws Exception {
        PicWallpaperService.PicEngine engine = engine();
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The first draw may find no picture yet; waitFor polls until BitmapHolder.bitmap is set,
        // and the second draw paints it into the same bitmap.
        engine.draw(canvas);
        assertTrue(TestSupport.waitFor(() -> BitmapHolder.bitmap != null));
        engine.draw(canvas);
        return bitmap.getPixel(45, 80);
    }

    /** The stand-in server's solid colour for the picture with this url's id. */
    private static int colorOf(String url) {
        int id = Integer.parseInt(url.replaceAll("\\D", ""));
        // For id 2, 2 × 0.618033988749895 = 1.23607, so the hue is 0.23607, with saturation 0.55
        // and brightness 0.85; getRGB includes full alpha, so it compares directly with
        // Bitmap.getPixel's ARGB int.
        return java.awt.Color.getHSBColor((float) ((id * 0.618033988749895) % 1.0), 0.55f, 0.85f).getRGB();
    }
}
