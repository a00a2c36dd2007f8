/*
 * Tests the daily wallpaper list (WallpaperListPage) and how it places native ad rows among the
 * wallpapers. The list test pages through the server and follows a tap into PicDetailActivity. The
 * ad tests turn on ad delivery through static flags, then drive the page directly through
 * createView, onFirstAdLoaded and tryLoadNativeAds, and read the adapter's view types to see where
 * ad rows landed. All singletons and flags are reset around each test.
 */
package app.model;

import static com.drabeto.wallpaper.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.drabeto.wallpaper.activity.PicDetailActivity;
import com.facebook.ads.IconlessAd;
import com.facebook.ads.NativeAdsManager;
import hd.background.wallpaper.theme.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyListTest {

    @Before
    @After
    public void reset() throws Exception {
        Lists.reset();
    }

    /** Tab 0 in MainActivity pages from the server, 2 columns, date labels, next page on scroll, tap. */
    @Test
    public void dailyListPagesAndOpensDetail() throws Exception {
        Lists.main();
        // getInstance builds a new page here, because reset nulled its instance field; the same
        // object is kept for the second launch below.
        WallpaperListPage page = WallpaperListPage.getInstance();
        RecyclerView list = Lists.get(page, "recyclerView");
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 20));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The first item's day and month labels.
        assertEquals("05", ((TextView) first.findViewById(R.id.is)).getText().toString());
        assertEquals("Feb", ((TextView) first.findViewById(R.id.it)).getText().toString());
        first.findViewById(R.id.dh).performClick();
        Intent detail = Lists.started();
        assertEquals(PicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://api.wallpaper.example/img/36_wide.png", detail.getStringExtra("currentUrl"));
        assertTrue(detail.getBooleanExtra("isCanCrop", false));
        // Scrolling to row 17 of 20 loads page 2, which brings the total to 36.
        list.scrollToPosition(17);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 36));
        // the app opened again in the same process (last page reached): the new tab 0 loads again
        Lists.main();
        // The field is read again because the new launch gives the page a new RecyclerView.
        RecyclerView again = Lists.get(page, "recyclerView");
        assertTrue(waitFor(() -> again.getAdapter().getItemCount() == 20));
    }

    /** updateWallpapers: first ad at 2, pooled ads every interval + 1 after it; view types 3 / small 2 / big 1. */
    @Test
    public void adRowsAtComputedSlots() throws Exception {
        // A chained assignment: both ad sources deliver ads in this test.
        AdLoader.deliverAds = NativeAdsManager.deliverAds = true;
        WallpaperListPage page = WallpaperListPage.getInstance();
        // The page's view is built without an activity, which is enough to load and bind the list.
        RecyclerView list = page.createView().findViewById(R.id.d5);
        RecyclerView.Adapter<?> a = list.getAdapter();
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // 20 wallpapers + first ad + 2 of the 3 pooled ads (interval 8: slots 11, 20; 29 is past the end)
        assertTrue(waitFor(() -> a.getItemCount() == 23));
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < a.getItemCount(); i++) {
            types.append(a.getItemViewType(i));
            // Wallpaper rows (type 0) take one of the two columns, and every ad row spans both.
            assertEquals(a.getItemViewType(i) == 0 ? 1 : 2, grid.getSpanSizeLookup().getSpanSize(i));
        }
        // Reading the types by index: the first ad (type 3) is at 2, a small pooled ad (type 2) at
        // 11, and a big one (type 1) at 20.
        assertEquals("00300000000200000000100", types.toString());
        // no first ad, interval 0 falls back to 4: slots 2, 7, 12 with big, small, big
        NativeAdCache.getInstance().firstAd = null;
        AppConfigHolder.config.data.wallpaperConfig.wallpaper_list_ad_interval = 0;
        // onFirstAdLoaded lays the ad rows out again from the current cache and config. The result
        // is 20 wallpapers plus 3 ads, again 23 rows.
        page.onFirstAdLoaded();
        types.setLength(0);
        for (int i = 0; i < a.getItemCount(); i++) {
            types.append(a.getItemViewType(i));
        }
        // Slots 2, 7 and 12 are 5 apart, which is the fallback interval of 4 plus 1.
        assertEquals("00100002000010000000000", types.toString());
    }

    /** A pooled ad without an icon still gets its row; an ad load the gate skipped blocks no later load. */
    @Test
    public void adPoolTakesIconlessAdAndLoadsAfterSkippedLoad() throws Exception {
        NativeAdsManager.deliverAds = true;
        // While the gate skips, only the NativeAdsManager pool delivers ads.
        AdGate.skip = true;
        WallpaperListPage page = WallpaperListPage.getInstance();
        RecyclerView list = page.createView().findViewById(R.id.d5);
        RecyclerView.Adapter<?> a = list.getAdapter();
        // Nothing arrives from the ad pool while the gate skips, so only the 20 wallpapers are
        // listed.
        assertTrue(waitFor(() -> a.getItemCount() == 20));
        // The icon-less ad is put into the pool by hand, bypassing any load.
        NativeAdCache.getInstance().addAd(new IconlessAd());
        page.onFirstAdLoaded();
        assertEquals(21, a.getItemCount());
        // With no first ad, the pooled ad takes slot 2 and is shown with type 1.
        assertEquals(1, a.getItemViewType(2));
        AdGate.skip = false;
        // The earlier skipped load must not leave a load marked as in progress, or this call would
        // do nothing and the count would stay at 21.
        page.tryLoadNativeAds();
        // 4 pooled ads, interval 8: slots 2, 11, 20 (29 is past the end)
        assertTrue(waitFor(() -> a.getItemCount() == 23));
    }
}
