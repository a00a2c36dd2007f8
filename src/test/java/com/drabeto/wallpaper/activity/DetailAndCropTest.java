/*
 * Tests the picture detail pager, the crop screen and the two result screens under Robolectric at
 * 360×640dp xxhdpi, a 1080×1920 px screen, with native graphics so the views really draw. Each
 * action is checked through the next started intent, the loading dialog, toasts, NetworkChecker's
 * recorded state and files written to external storage. Helpers build activities with explicit
 * intents, send hand-made touches, make the app's PicWallpaperService the current live wallpaper,
 * and compare saved image sizes.
 */
package com.drabeto.wallpaper.activity;

import static com.drabeto.wallpaper.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import app.model.*;
import com.drabeto.wallpaper.TestSupport;
import com.drabeto.wallpaper.bean.PicDetailData;
import com.drabeto.wallpaper.service.PicWallpaperService;
import com.drabeto.wallpaper.view.CropView;
import hd.background.wallpaper.theme.R;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** The detail pager, the crop screen and the two result pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DetailAndCropTest {
    /**
     * Image base URL on the test server.
     */
    static final String IMG = "http://api.wallpaper.example/img/";
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Storage must read as mounted for the app to write its pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears NetworkChecker's static state (path, mode, ready, URL), so results from one test
        // never reach the next.
        NetworkChecker.clearState();
        // FileProvider keeps its roots for the process; each test has its own storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    <T extends Activity> T start(Class<T> type, Intent in) {
        // setClass makes the intent explicit for any caller. setup runs create, start and resume.
        return Robolectric.buildActivity(type, in.setClass(app, type)).setup().get();
    }

    Intent next() throws Exception {
        // peek leaves the intent queued until the wait succeeds, and get then takes it.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the chooser and checks that its shared stream is a content address that reads the file. */
    void assertShares(File file) throws Exception {
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        Uri stream = (Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", stream.getScheme());
        // Opening the content URI goes through the FileProvider, so equal bytes prove that the URI
        // maps to the saved file.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    File saved(String url) {
        // Downloads are saved under the fetcher's wallpaper folder as the URL's hash plus .png.
        return new File(WallpaperFetcher.getInstance().getWallpaperDir() + "/" + UrlHasher.hash(url) + ".png");
    }

    static PicDetailData item(String url, boolean crop) {
        PicDetailData d = new PicDetailData();
        d.url = url;
        d.isCanCrop = crop;
        return d;
    }

    /**
     * Builds one pointer for each x given, with ids 0 to n − 1 and y 0. The action is passed as
     * given, with no pointer index bits. Idling afterwards runs anything the touch posted.
     */
    static void touch(View v, int action, float... xs) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xs[i];
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void ourWallpaper() throws Exception {
        // The shadow needs this permission before it lets the wallpaper component be set.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // Makes the app's own live wallpaper current; crop saves behave differently when it is
        // not.
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, PicWallpaperService.class));
    }

    @Test
    public void detailPagerSharesDownloadsAndCrops() throws Exception {
        String plain = IMG + "1.png", wide = IMG + "3_wide.png";
        ArrayList<PicDetailData> data = new ArrayList<>(List.of(item(plain, false), item(wide, true)));
        PicDetailActivity a = start(PicDetailActivity.class, new Intent()
                .putExtra("currentUrl", wide).putExtra("data", data).putExtra("isCanCrop", true));
        ViewPager pager = a.findViewById(R.id.e2);
        assertEquals(1, pager.getCurrentItem());
        View back = a.findViewById(R.id.d3), bar = a.findViewById(R.id.fl);
        // Each down and up pair toggles the back button and the bar: the first hides them, the
        // second shows them again.
        for (int visible : new int[]{View.GONE, View.VISIBLE}) {
            touch(pager, MotionEvent.ACTION_DOWN, 100);
            touch(pager, MotionEvent.ACTION_UP, 100);
            assertEquals(visible, back.getVisibility());
            assertEquals(visible, bar.getVisibility());
        }
        a.findViewById(R.id.gj).performClick();  // share: downloads first
        // The loading dialog is up while the download runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertShares(saved(wide));
        // The downloaded file is non-empty.
        assertTrue(saved(wide).length() > 0);

        a.findViewById(R.id.gk).performClick();  // croppable
        // The current page is croppable, so the apply button opens CropActivity for its URL.
        Intent crop = next();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(wide, crop.getStringExtra("url"));

        pager.setCurrentItem(0);
        // The download button on the non-croppable page leads to the download result page.
        a.findViewById(R.id.gi).performClick();
        Intent result = next();
        assertEquals(DownLoadResultAdActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(plain, result.getStringExtra("url"));
        assertFalse(result.getBooleanExtra("isCanCrop", true));
        // The dialog is gone once the download has finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.gk).performClick();  // not croppable: set as wallpaper
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, next().getAction());
    }

    @Test
    public void newIntentReplacesPages() throws Exception {
        ActivityController<PicDetailActivity> c = Robolectric.buildActivity(PicDetailActivity.class, new Intent(app, PicDetailActivity.class)
                .putExtra("currentUrl", IMG + "1.png").putExtra("data", new ArrayList<>(List.of(item(IMG + "1.png", false))))).setup();
        ViewPager pager = c.get().findViewById(R.id.e2);
        // The page view shown for the first intent.
        View old = pager.getChildAt(0);
        // each page's picture is waited for, so no load outlives the test
        assertTrue(waitFor(() -> ((ImageView) old.findViewById(R.id.dh)).getDrawable() != null));
        c.newIntent(new Intent().putExtra("currentUrl", IMG + "2.png").putExtra("data", new ArrayList<>(List.of(item(IMG + "2.png", false)))));
        shadowOf(Looper.getMainLooper()).idle();
        // The pager now holds one child and the old page is gone: a new intent rebuilds the pages,
        // it does not reuse them.
        assertEquals(1, pager.getChildCount());
        assertEquals(-1, pager.indexOfChild(old));
        assertTrue(waitFor(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.dh)).getDrawable() != null));
    }

    @Test
    public void failedDownloadClosesLoadingDialog() throws Exception {
        String url = IMG + "404.png";
        PicDetailActivity a = start(PicDetailActivity.class, new Intent()
                .putExtra("currentUrl", url).putExtra("data", new ArrayList<>(List.of(item(url, false)))));
        a.findViewById(R.id.gi).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A 404 download closes the dialog and starts nothing.
        assertTrue(waitFor(() -> !loading.isShowing()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fixedCropSavesFrameAndOpensResult() throws Exception {
        ourWallpaper();
        CropActivity a = crop(IMG + "3_wide.png");  // shown 1716x858 in a 1080 wide view
        CropView frame = a.findViewById(R.id.in);
        View left = a.findViewById(R.id.il), right = a.findViewById(R.id.im);
        // 482:858 matches the screen's 1080:1920 proportion.
        assertEquals(482, frame.getWidth());
        assertEquals(858, frame.getHeight());
        // Centred: (1080 − 482) / 2 = 299.
        assertEquals(299, frame.getX(), 0);
        // The left mask covers 0 to 299. The right mask starts at 299 + 482 = 781 and is 1080 −
        // 781 = 299 wide.
        assertMasks(left, right, 299, 781, 299);
        touch(frame, MotionEvent.ACTION_DOWN, 500);
        touch(frame, MotionEvent.ACTION_MOVE, 600);
        // A 100 px drag moves the frame by 100 px.
        assertEquals(399, frame.getX(), 0);
        // The frame now ends at 399 + 482 = 881, leaving 1080 − 881 = 199 for the right mask.
        assertMasks(left, right, 399, 881, 199);
        touch(frame, MotionEvent.ACTION_MOVE, 2000);  // stops at the image's right edge
        // 598 = 1080 − 482, so the frame's right side sits at 1080.
        assertEquals(598, frame.getX(), 0);

        // The view with id ik saves the framed region.
        a.findViewById(R.id.ik).performClick();
        String path = NetworkChecker.getPath();
        assertTrue(NetworkChecker.isReady());
        assertEquals(NetworkChecker.MODE_FIXED, NetworkChecker.getMode());
        // The saved picture is exactly the frame size, 482×858.
        assertSize(path, 482, 858);
        Intent result = next();
        assertEquals(PicDetailAdActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(path, result.getStringExtra("url"));
        assertTrue(result.getBooleanExtra("isLocal", false));
        // On success the crop screen finishes and hands over to the result page.
        assertTrue(a.isFinishing());
    }

    @Test
    public void wideCropPinchesWithinImageAndClampsSavedRegion() throws Exception {
        String src = IMG + "3_wide.png";
        CropActivity a = crop(src);
        CropView frame = a.findViewById(R.id.in);
        // The view with id io switches to the wide frame; the idle lets the new size be applied.
        a.findViewById(R.id.io).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 965 is 858 × 9 / 8, rounded down. It is centred at (1080 − 965) / 2 = 57.5, and the
        // masks take whole pixels.
        assertEquals(965, frame.getWidth());
        assertEquals(57.5f, frame.getX(), 0);
        assertMasks(a.findViewById(R.id.il), a.findViewById(R.id.im), 57, 1022, 57);
        touch(frame, MotionEvent.ACTION_DOWN, 100);
        touch(frame, MotionEvent.ACTION_POINTER_DOWN, 100, 200);
        touch(frame, MotionEvent.ACTION_MOVE, 100, 400);  // x3: capped at the image view
        // The pinch is capped at the view's 1080 px width, and the frame moves to x 0 to stay
        // inside.
        assertEquals(1080, frame.getLayoutParams().width);
        assertEquals(0, frame.getX(), 0);
        touch(frame, MotionEvent.ACTION_POINTER_UP, 100, 400);
        touch(frame, MotionEvent.ACTION_DOWN, 100);
        touch(frame, MotionEvent.ACTION_POINTER_DOWN, 100, 400);
        touch(frame, MotionEvent.ACTION_MOVE, 100, 200);  // /3: not below the wide frame
        assertEquals(965, frame.getWidth());
        // After shrinking back, the frame stays fully inside the view.
        assertTrue(frame.getX() >= 0 && frame.getX() + 965 <= 1080);
        touch(frame, MotionEvent.ACTION_POINTER_UP, 100, 200);
        touch(frame, MotionEvent.ACTION_DOWN, 100);
        touch(frame, MotionEvent.ACTION_MOVE, 2000);  // dragged to the right edge
        // 115 = 1080 − 965.
        assertEquals(115, frame.getX(), 0);
        touch(frame, MotionEvent.ACTION_POINTER_DOWN, 2000, 2100);
        touch(frame, MotionEvent.ACTION_MOVE, 2000, 2100);  // a pinch from there: the frame stays
        assertEquals(115, frame.getX(), 0);
        assertEquals(965, frame.getWidth());
        touch(frame, MotionEvent.ACTION_POINTER_UP, 2000, 2100);
        a.findViewById(R.id.ik).performClick();  // not our wallpaper: state dropped, no result page
        // An empty path shows that NetworkChecker was left unset.
        assertEquals("", NetworkChecker.getPath());
        // The region is still saved, under wallpaperHD named by the URL's hash, at the wide
        // frame's 965×858.
        assertSize(Environment.getExternalStorageDirectory() + "/wallpaperHD/" + UrlHasher.hash(src) + ".png", 965, 858);
        assertNull(shadowOf(app).getNextStartedActivity());

        ourWallpaper();
        // Here the wide frame is wider than the 483 px image, so the saved region is cut down to
        // the image.
        CropActivity narrow = crop(IMG + "1.png");  // shown 483x858
        narrow.findViewById(R.id.io).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        narrow.findViewById(R.id.ik).performClick();
        assertEquals(NetworkChecker.MODE_WIDE, NetworkChecker.getMode());
        assertSize(NetworkChecker.getPath(), 483, 858);
        // The result page learns that the wide mode was used.
        assertTrue(next().getBooleanExtra("isWide", false));
    }

    @Test
    public void cropOfMissingOrUnsavableImageKeepsState() throws Exception {
        ourWallpaper();
        // A local path that does not exist makes the crop screen finish at once.
        CropActivity gone = start(CropActivity.class, new Intent().putExtra("url", "/no/such.png").putExtra("isLocal", true));
        assertTrue(gone.isFinishing());

        File blocked = new File(Environment.getExternalStorageDirectory(), "wallpaperHD");
        assertTrue(blocked.createNewFile());  // a file where the folder should be: the save fails
        CropActivity a = crop(IMG + "3_wide.png");
        a.findViewById(R.id.ik).performClick();
        // The file is deleted before the asserts, so a failing assert does not leave it behind for
        // other tests.
        assertTrue(blocked.delete());
        assertEquals(a.getString(R.string.crop_failed), ShadowToast.getTextOfLatestToast());
        // A failed save leaves NetworkChecker not ready and keeps the crop screen open, with no
        // result page.
        assertFalse(NetworkChecker.isReady());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resultPagesPreviewShareApplyAndClose() throws Exception {
        String url = IMG + "5.png";
        DownLoadResultAdActivity d = start(DownLoadResultAdActivity.class,
                new Intent().putExtra("url", url).putExtra("isCanCrop", true));
        // The preview is waited for before any button is used.
        assertTrue(waitFor(() -> ((ImageView) d.findViewById(R.id.dh)).getDrawable() != null));
        d.findViewById(R.id.dn).performClick();  // share: downloads first
        assertShares(saved(url));
        d.findViewById(R.id.dm).performClick();  // apply, croppable: crop
        Intent crop = next();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(url, crop.getStringExtra("url"));
        // The view with id dp closes the page.
        d.findViewById(R.id.dp).performClick();
        assertTrue(d.isFinishing());

        ourWallpaper();
        // Without the isCanCrop extra, apply sets the wallpaper instead of opening the crop
        // screen.
        DownLoadResultAdActivity s = start(DownLoadResultAdActivity.class, new Intent().putExtra("url", url));
        s.findViewById(R.id.dm).performClick();  // apply, not croppable: set, then the result page
        Intent set = next();
        // Setting the wallpaper records the URL in NetworkChecker.
        assertEquals(url, NetworkChecker.getUrl());
        // The started intent is replayed to open PicDetailAdActivity, since start sets the class
        // itself.
        PicDetailAdActivity p = start(PicDetailAdActivity.class, set);
        assertTrue(waitFor(() -> ((ImageView) p.findViewById(R.id.dh)).getDrawable() != null));
        p.findViewById(R.id.dn).performClick();  // already saved: shared at once
        assertShares(saved(url));
        p.findViewById(R.id.dp).performClick();
        assertTrue(p.isFinishing());
    }

    CropActivity crop(String url) throws Exception {
        // A crop screen for a remote URL, without isLocal.
        CropActivity a = start(CropActivity.class, new Intent().putExtra("url", url));
        // The picture must be shown before the frame can be sized to it.
        assertTrue(waitFor(() -> ((ImageView) a.findViewById(R.id.dh)).getDrawable() != null));
        // This extra idle runs the layout work posted after the picture arrives, so the frame's
        // size and position are final.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void assertMasks(View left, View right, int leftWidth, int rightMargin, int rightWidth) {
        assertEquals(leftWidth, left.getLayoutParams().width);
        // The right mask is placed by its left margin, not by its x.
        assertEquals(rightMargin, ((android.view.ViewGroup.MarginLayoutParams) right.getLayoutParams()).leftMargin);
        assertEquals(rightWidth, right.getLayoutParams().width);
    }

    static void assertSize(String path, int w, int h) throws Exception {
        // ImageIO reads the PNG the app wrote. An unreadable file gives null and fails on the size
        // check.
        BufferedImage im = ImageIO.read(new File(path));
        assertEquals(w, im.getWidth());
        assertEquals(h, im.getHeight());
    }
}
