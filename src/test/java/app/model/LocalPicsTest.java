/*
 * Tests the local gallery tab (LocalPicsView) against a ContentProvider registered under the media
 * authority, which answers from a static list of image rows. setUp writes real PNG files into a
 * temporary folder across several folders, with rows for a wrong mime type, a file too small and a
 * missing file. The tests check which folders and images survive, the folder ordering and labels,
 * the folder picker, and which images get the crop flag. Images are opened by tapping grid
 * children after measuring and laying out the view by hand.
 */
package app.model;

import static com.drabeto.wallpaper.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.drabeto.wallpaper.activity.PicDetailActivity;
import com.drabeto.wallpaper.bean.PicDetailData;
import hd.background.wallpaper.theme.R;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The local gallery (MediaStore rows grouped by folder) and its 9:8 crop rule. */
@RunWith(RobolectricTestRunner.class)
public class LocalPicsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The list is static because Robolectric creates the provider itself, so the test has no
     * instance to hand rows to. setUp clears it so rows never carry over between tests.
     */
    static final List<String[]> rows = new ArrayList<>();
    String c1, c2, c3, s1;

    /** MediaStore stand-in: answers only rows whose mime type is among the selection args. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            // A row is returned only if its mime type is one of the selection args. Null args give
            // an empty cursor, and the gif row is never asked for. Only the _data path column is
            // filled.
            for (String[] r : rows) if (args != null && Arrays.asList(args).contains(r[1])) c.addRow(new Object[]{r[0]});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A noisy PNG (so it is larger than 10 KB) of the given size. */
    String png(String dir, int w, int h, String mime) throws Exception {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width makes the pixels repeatable. Random pixels stop PNG compression
        // from shrinking the file under the 10 KB limit: 90×80 is 7200 pixels of noise.
        Random r = new Random(w);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) im.setRGB(x, y, r.nextInt());
        // The folder name becomes the gallery group, and the file name records the size.
        File f = new File(tmp.getRoot(), dir + "/" + w + "x" + h + ".png");
        f.getParentFile().mkdirs();
        ImageIO.write(im, "png", f);
        // Every image written is also registered as a media row with the mime type given.
        rows.add(new String[]{f.getPath(), mime});
        return f.getPath();
    }

    @Before
    public void setUp() throws Exception {
        rows.clear();
        s1 = png("Shots", 90, 80, "image/png");
        c1 = png("Camera", 90, 80, "image/jpeg");   // exactly 9:8: croppable
        c2 = png("Camera", 89, 80, "image/png");    // just under 9:8
        // 180×320 is 9:16, far from 9:8, so it is not croppable.
        c3 = png("Camera", 180, 320, "image/png");
        png("Gifs", 90, 80, "image/gif");          // not asked for
        File tiny = tmp.newFolder("Tiny");
        // 10240 zero bytes is exactly 10 KB, so it is not larger than the limit.
        Files.write(new File(tiny, "t.png").toPath(), new byte[10240]);
        rows.add(new String[]{tiny + "/t.png", "image/png"});      // 10 KB: skipped
        // The file is never written, so the row points at nothing.
        rows.add(new String[]{tmp.getRoot() + "/Gone/g.png", "image/png"}); // stale row
        // The provider answers queries under the media authority, which the media content URIs
        // use.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    View open() throws Exception {
        View root = LocalPicsView.getInstance().createView();
        // The view with id d6 turns GONE once the scan is done, so the grid and folder list are
        // filled after this.
        assertTrue(waitFor(() -> root.findViewById(R.id.d6).getVisibility() == View.GONE));
        // Measuring and laying out at 1080×1920 makes the RecyclerView create its children;
        // without it getChildAt returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    Intent tap(RecyclerView grid, int i) {
        // getChildAt is a layout index, which equals the adapter position here because all three
        // items fit on screen.
        grid.getChildAt(i).findViewById(R.id.dh).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void localTabShowsFullestFolderAndOpensDetail() throws Exception {
        View root = open();
        RecyclerView grid = root.findViewById(R.id.d5);
        // Camera has 3 usable images and Shots 1, so Camera is the fullest folder and is shown
        // first. Tiny, Gone and Gifs contribute nothing.
        assertEquals(3, grid.getAdapter().getItemCount());
        Intent detail = tap(grid, 1);
        assertEquals(PicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Grid order is row order, c1, c2, c3, so child 1 is c2.
        assertEquals(c2, detail.getStringExtra("currentUrl"));
        assertTrue(detail.getBooleanExtra("isLocal", false));
        // The whole folder goes to the detail screen, not only the tapped image.
        assertEquals(3, ((List<?>) detail.getSerializableExtra("data")).size());

        View folders = root.findViewById(R.id.scrollView);
        root.findViewById(R.id.ov).performClick();
        // Two seconds of fake time lets the folder panel finish showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, folders.getVisibility());
        // The panel ends 34dp below the top of the root.
        assertEquals(ScreenUtils.dpToPx(34), folders.getY(), 0.5f);
        ((ViewGroup) root.findViewById(R.id.ox)).getChildAt(1).performClick();
        assertEquals(View.GONE, folders.getVisibility());
        // Picking the second folder, Shots, leaves one image in the grid.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void foldersGroupFullestFirstAndCropRuleIsNineToEight() throws Exception {
        View root = open();
        ViewGroup list = root.findViewById(R.id.ox);
        assertEquals(2, list.getChildCount());
        String[] names = {"Camera", "Shots"};
        // The count label adds "photos" without a singular form.
        String[] counts = {"3 photos", "1 photos"};
        for (int i = 0; i < 2; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.ll)).getText().toString());
            assertEquals(counts[i], ((TextView) list.getChildAt(i).findViewById(R.id.lm)).getText().toString());
        }
        // Folder images keep the order in which the rows were returned.
        assertEquals(Arrays.asList(c1, c2, c3), ImageFolderCache.getInstance().getFolderImages().get("Camera"));

        RecyclerView grid = root.findViewById(R.id.d5);
        // Only c1 is exactly 9:8. c2 at 89:80 falls just short, and c3 is tall.
        boolean[] crop = {true, false, false};
        for (int i = 0; i < 3; i++) {
            Intent detail = tap(grid, i);
            // The default is the opposite of the expected value, so a missing extra fails.
            assertEquals(crop[i], detail.getBooleanExtra("isCanCrop", !crop[i]));
            // The flag is checked on the tapped item in the data list too, and it agrees with the
            // intent extra.
            PicDetailData d = ((List<PicDetailData>) detail.getSerializableExtra("data")).get(i);
            assertEquals(crop[i], d.isCanCrop);
        }
    }
}
