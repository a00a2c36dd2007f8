/*
 * Drives MainActivity's category tab and popular tab under Robolectric against the local test
 * server, with the shared singletons reset before and after every test. Taps go to bound list
 * rows. The Intent each tap starts is read back from the shadow application, and its extras are
 * checked: the list of PicDetailData, the current URL and the crop flag.
 */
package app.model;

import static com.drabeto.wallpaper.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.drabeto.wallpaper.activity.CategoryDetailActivity;
import com.drabeto.wallpaper.activity.MainActivity;
import com.drabeto.wallpaper.activity.PicDetailActivity;
import com.drabeto.wallpaper.bean.PicDetailData;
import hd.background.wallpaper.theme.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryAndPopularTest {

    @Before
    @After
    public void reset() throws Exception {
        Lists.reset();
    }

    /**
     * The row at the position must already be laid out, because findViewHolderForAdapterPosition
     * returns null otherwise. Lists.started takes the intent off the shadow's queue, so each tap's
     * intent is read only once.
     */
    private static Intent tap(RecyclerView list, int position, int id) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        return Lists.started();
    }

    @SuppressWarnings("unchecked")
    private static List<String> urls(Intent detail) {
        // The target is checked first, so the intent is known to be a detail intent before its
        // extras are read.
        assertEquals(PicDetailActivity.class.getName(), detail.getComponent().getClassName());
        List<String> urls = new ArrayList<>();
        // Each URL is cut down to its file name so the expected lists stay short.
        for (PicDetailData d : (ArrayList<PicDetailData>) detail.getSerializableExtra("data")) {
            urls.add(d.url.replace("http://api.wallpaper.example/img/", ""));
        }
        return urls;
    }

    /** Tab 1 has 14 rows; a row opens CategoryDetailActivity, which lists only that category's wallpapers. */
    @Test
    public void categoryRowOpensItsWallpapers() throws Exception {
        Lists.main();
        RecyclerView rows = Lists.get(CategoryPanel.getInstance(), "recyclerView");
        // The category list comes from the app itself rather than the server, so its 14 rows are
        // there at once, without waiting.
        assertEquals(14, rows.getAdapter().getItemCount());
        Intent open = tap(rows, 1, R.id.dh);
        assertEquals(CategoryDetailActivity.class.getName(), open.getComponent().getClassName());
        // The row at position 1 carries type 2, the category id sent to CategoryDetailActivity.
        assertEquals(2, open.getIntExtra("type", 0));
        assertEquals("Category 2", open.getStringExtra("title"));

        CategoryDetailActivity screen = Robolectric.buildActivity(CategoryDetailActivity.class, open).setup().get();
        RecyclerView grid = screen.findViewById(R.id.screens_list);
        // The category's wallpapers arrive over the network, so the looper is driven until all 6
        // have been bound.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 6));
        Intent detail = tap(grid, 1, R.id.screens_thumb);
        // The detail intent carries the whole category in server order, not only the tapped item;
        // position 1 is 30_wide.png.
        assertEquals(List.of("31.png", "30_wide.png", "17.png", "16.png", "3_wide.png", "2.png"), urls(detail));
        assertEquals("http://api.wallpaper.example/img/30_wide.png", detail.getStringExtra("currentUrl"));
        // Category wallpapers open with cropping allowed. Popular ones below open with it off, and
        // the default is the opposite in each case, so a missing extra fails the assert.
        assertTrue(detail.getBooleanExtra("isCanCrop", false));
    }

    /** Tab 2 shows the popular pages in a grid, the next page on scroll; a tap opens the detail pager. */
    @Test
    public void popularGridPagesAndOpensDetail() throws Exception {
        MainActivity main = Lists.main();
        // The view with id fu switches MainActivity to tab 2.
        main.findViewById(R.id.fu).performClick();
        RecyclerView grid = Lists.get(PopularPicsView.getInstance(), "recyclerView");
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 10));
        Intent detail = tap(grid, 1, R.id.dh);
        // All 10 loaded items are passed on, although only one was tapped.
        assertEquals(10, urls(detail).size());
        assertEquals("http://api.wallpaper.example/img/35.png", detail.getStringExtra("currentUrl"));
        assertFalse(detail.getBooleanExtra("isCanCrop", true));
        // Scrolling near the end of the 10 rows asks for the next page, which holds the last 7: 10
        // + 7 = 17.
        grid.scrollToPosition(7);
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 17));
    }
}
