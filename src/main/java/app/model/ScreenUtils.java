/*
 * Static helpers that read display size and density through the application context, turn a
 * drawable into a bitmap, and answer device questions: the status bar height, today's date as
 * text, whether a thread is the main one, whether a package is present, and whether usage
 * statistics can be read. Each call reads fresh values; nothing is cached.
 */
package app.model;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScreenUtils  {


    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, so 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }


    public static int getScreenWidth(){

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        // getMetrics reports the area given to apps, which on devices with on-screen navigation
        // can be smaller than the physical display; getRealScreenHeight reads the full size.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenWidthDp(){
        float scale = AppContext.get().getResources().getDisplayMetrics().density;
        // Rounds to the nearest dp: 1080 px at density 3.0 gives 360.
        return (int) (getScreenWidth() / scale + 0.5f);
    }

    public static int getScreenHeightDp(){
        float scale = AppContext.get().getResources().getDisplayMetrics().density;
        return (int) (getScreenHeight() / scale + 0.5f);
    }

    public static int getScreenHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }




    /**
     * drawable转化为bitmap
     * @param drawable Drawable
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        // Drawables without a fixed size report -1 here, and createBitmap rejects a zero or
        // negative size, so callers must pass a drawable with real dimensions.
        int h = drawable.getIntrinsicHeight();
        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // The bounds must equal the bitmap size, or the drawable draws with whatever bounds it
        // carried before.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }


    public static int getRealScreenHeight(){

        Display display = ((WindowManager) AppContext.get()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        int height;
        try {
            // getRealMetrics is reached by reflection; if the lookup or call throws, the method
            // falls back to getScreenHeight, the usable height.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            height = dm.heightPixels;

        } catch (Exception e) {

            e.printStackTrace();
            height = getScreenHeight();
        }
        return height;

    }

    public static int getStatusBarHeight() {
        // Stays 0 below KITKAT or when the system has no status_bar_height dimen.
        int result = 0;
        // 获取状态栏高度的资源id
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            int resourceId = AppContext.get().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = AppContext.get().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public static String getCurrentDate() {
        // Four-digit year, then two-digit month and day, joined by dots, formatted in the default
        // locale.
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        Date d = new Date();
        return f.format(d);
    }


    public static boolean isMainThread(Thread thread) {
        // A null thread gives false instead of throwing.
        return thread != null && thread == Looper.getMainLooper().getThread();
    }

    public static boolean isPackageInstalled(String packname) {
        boolean installed = false;
        // Null or empty names return false without asking the PackageManager.
        if (!TextUtils.isEmpty(packname)) {
            PackageManager pm = AppContext.get().getPackageManager();
            try {
                // GET_UNINSTALLED_PACKAGES also matches apps removed with their data kept, so
                // those count as installed; only NameNotFoundException means absent.
                pm.getApplicationInfo(packname, PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }


    @SuppressLint("NewApi")
    public static boolean hasUsageAccessSettings()
    {
        boolean found = false;
        try {
            PackageManager packageManager = AppContext.get().getPackageManager();
            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
            // True when at least one activity answers the usage-access settings action; any
            // exception gives false.
            found = list.size() > 0;
        } catch (Exception e) {
            found = false;
        }
        return found;
    }

    @SuppressLint("NewApi")
    public static boolean hasUsageStats()
    {
        try
        {
            long time = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager)AppContext.get().getSystemService(Context.USAGE_STATS_SERVICE);
            // Asks for stats from time 0 until now; the list is empty unless the app has been
            // granted usage access, so a non-empty result shows that grant.
            final List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, time);
            return statsList != null && !statsList.isEmpty();
        }
        catch(Exception e)
        {
            // A missing service or any other exception is reported as no access.
            return false;
        }
    }

}
