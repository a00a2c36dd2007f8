/*
 * Keeps process-wide in-memory lists of wallpapers, categories and popular items, which
 * WallpaperFetcher fills page by page. It also holds three sample bitmaps decoded once from
 * drawable resources. A double-checked singleton gives every caller the same lists. The add
 * methods skip items already present by equals, and the clear methods empty a list before a fresh
 * first page.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drabeto.wallpaper.bean.CategoryData;
import com.drabeto.wallpaper.bean.PopularData;
import com.drabeto.wallpaper.bean.WallpaperBean;

import hd.background.wallpaper.theme.R;

import java.util.ArrayList;

public class WallpaperCache {

    private static Object instanceLock = new Object();
    private static WallpaperCache instance;

    public static WallpaperCache getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new WallpaperCache();
                }
            }
        }
        return instance;
    }
    private WallpaperCache() {

    }
    private ArrayList<Bitmap> sampleBitmaps = new ArrayList<>();

    /**
     * Decodes all three resources on the first call and serves later calls from the list; position
     * must be 0 to 2, or get throws IndexOutOfBoundsException.
     */
    public Bitmap getSampleBitmap(int position) {
        if (sampleBitmaps.size() == 0) {
            for (int i = 0; i < 3; i++) {
                int id;
                if (i == 0) {
                    id = R.drawable.i9;
                } else if (i == 1) {
                    id = R.drawable.i_;
                } else {
                    id = R.drawable.ia;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image size, so the scale factor can be chosen
                // before any pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(AppContext.getContext().getResources(), id, options);
                options.inJustDecodeBounds = false;
                // Calculate inSampleSize
                if (options.outWidth > 800 || options.outHeight > 800) {
                    // Integer division picks the larger shrink ratio. For example, 1600x2400 gives
                    // max(2, 3) = 3, while 900x700 gives max(1, 0) = 1, which means no shrink.
                    options.inSampleSize = Math.max(options.outWidth / 800, options.outHeight / 800);
                }

                Bitmap bitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), id, options);
                sampleBitmaps.add(bitmap);
            }
        }
        return sampleBitmaps.get(position);
    }


    private ArrayList<WallpaperBean> wallpapers = new ArrayList<>();

    public void addWallpaper(WallpaperBean wallpaperBean) {
        // contains compares with equals in a linear scan, so what counts as a duplicate depends on
        // the bean's equality.
        if (!wallpapers.contains(wallpaperBean)) {
            wallpapers.add(wallpaperBean);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and clears.
     */
    public ArrayList<WallpaperBean> getWallpapers() {
        return wallpapers;
    }

    public void clearWallpapers() {
        wallpapers.clear();
    }

    private ArrayList<CategoryData> categories = new ArrayList<>();

    public void addCategory(CategoryData wallpaperBean) {
        if (!categories.contains(wallpaperBean)) {
            categories.add(wallpaperBean);
        }
    }

    public ArrayList<CategoryData> getCategories() {
        return categories;
    }

    public void clearCategories() {
        categories.clear();
    }

    private ArrayList<PopularData> populars = new ArrayList<>();

    public void addPopular(PopularData popularData) {
        if (!populars.contains(popularData)) {
            populars.add(popularData);
        }
    }

    public ArrayList<PopularData> getPopulars() {
        return populars;
    }

    public void clearPopulars() {
        populars.clear();
    }


}
