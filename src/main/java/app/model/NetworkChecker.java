/*
 * Combines connectivity checks with the live wallpaper's saved choice. Each setter is its own
 * apply() on a separate preferences file, the getters read it back, and registerListener exposes
 * its changes. Setters that replace a picture reset the crop keys in the same edit, so a reader
 * never pairs a new picture with an old crop. Both intents start from the Application context,
 * which is why they carry FLAG_ACTIVITY_NEW_TASK.
 */
package app.model;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.drabeto.wallpaper.service.PicWallpaperService;

import hd.background.wallpaper.theme.R;

/**
 * Network checks, and the state of the chosen wallpaper that PicWallpaperService draws.
 * The state is kept in a preferences file of its own, so an engine created later still finds it;
 * an engine listens to that file and redraws when the choice changes.
 *
 * The newest choice wins: a picture url drops a crop, the day's picture drops both.
 */
public class NetworkChecker {
    /**
     * Kept apart from the app_prefs file used by Prefs, so a listener here hears only wallpaper
     * changes.
     */
    private static final String PREFS_NAME = "wallpaper_state";

    /**
     * These strings are the stored keys; renaming one makes its saved value read as the default.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_LOCAL = "local";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_INDEX = "index";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_MODE = "mode";
    private static final String KEY_READY = "ready";
    private static final String KEY_PATH = "path";
    private static final String KEY_DAILY_URL = "dailyUrl";
    private static final String KEY_DAILY_INDEX = "dailyIndex";
    private static final String KEY_DAILY_LOADED = "dailyLoaded";

    /** Crop modes set by CropActivity: a 9:16 frame, or a wide one that scrolls with the home screen. */
    public static final int MODE_FIXED = 0;
    public static final int MODE_WIDE = 1;

    private static SharedPreferences prefs() {
        // Fetched on each call; Android keeps one SharedPreferences object per file name, so every
        // call shares the same cache and the same listener set.
        return AppContext.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ==================== Network ====================

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service the network counts as absent.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which also reads as offline.
        return info != null && info.isConnected();
    }

    /** Asks the user to connect: a toast, then the system's wireless settings. */
    public static void promptConnect() {
        Context context = AppContext.get();
        Toast.makeText(context, context.getString(R.string.connect_prompt), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // The Application context has no task of its own, so starting an activity from it requires
        // this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ==================== Our live wallpaper ====================

    /** True when the current wallpaper is this app's PicWallpaperService. */
    public static boolean isOurWallpaper() {
        Context context = AppContext.get();
        // getWallpaperInfo is null for a static image wallpaper, so only a live wallpaper can
        // match, and both the package and the service class must agree.
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null
                && context.getPackageName().equals(info.getPackageName())
                && PicWallpaperService.class.getName().equals(info.getServiceName());
    }

    /** Opens the system's live wallpaper preview for PicWallpaperService. */
    public static void requestWallpaper() {
        Context context = AppContext.get();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // Names our service so the system opens its preview directly.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, PicWallpaperService.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ==================== The chosen wallpaper ====================

    /** A picture url (a local file path when setLocal(true)); it replaces a crop. */
    public static void setUrl(String url) {
        // One edit stores the url while READY goes false and PATH is emptied, so the previous crop
        // no longer applies.
        prefs().edit()
                .putString(KEY_URL, url)
                .putBoolean(KEY_READY, false)
                .putString(KEY_PATH, "")
                .apply();
    }

    /**
     * setUrl does not touch this flag, so its previous value stays until it is set again or
     * clearState removes it.
     */
    public static void setLocal(boolean local) {
        prefs().edit().putBoolean(KEY_LOCAL, local).apply();
    }

    public static void setSource(int source) {
        prefs().edit().putInt(KEY_SOURCE, source).apply();
    }

    public static void setIndex(int index) {
        prefs().edit().putInt(KEY_INDEX, index).apply();
    }

    public static void setEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /** MODE_FIXED or MODE_WIDE, for the crop at getPath(). */
    public static void setMode(int mode) {
        prefs().edit().putInt(KEY_MODE, mode).apply();
    }

    /** True once the crop is saved: the crop at getPath() is then drawn. */
    public static void setReady(boolean ready) {
        prefs().edit().putBoolean(KEY_READY, ready).apply();
    }

    public static void setPath(String path) {
        prefs().edit().putString(KEY_PATH, path).apply();
    }

    /** The day's picture; it replaces the chosen picture and crop. */
    public static void setDailyUrl(String url) {
        // Removing KEY_URL makes getUrl return "" from now on, and the crop keys reset as they do
        // in setUrl.
        prefs().edit()
                .putString(KEY_DAILY_URL, url)
                .remove(KEY_URL)
                .putBoolean(KEY_READY, false)
                .putString(KEY_PATH, "")
                .apply();
    }

    public static void setDailyIndex(int index) {
        prefs().edit().putInt(KEY_DAILY_INDEX, index).apply();
    }

    /** False while the day's picture is being fetched; the engine sets it once it has the bitmap. */
    public static void setDailyLoaded(boolean loaded) {
        prefs().edit().putBoolean(KEY_DAILY_LOADED, loaded).apply();
    }

    /** Drops the chosen picture and crop; the day's picture stays. */
    public static void clearState() {
        // The daily keys (url, index, loaded) are left alone, so the day's picture keeps its
        // state.
        prefs().edit()
                .remove(KEY_URL)
                .remove(KEY_LOCAL)
                .remove(KEY_SOURCE)
                .remove(KEY_INDEX)
                .remove(KEY_ENABLED)
                .remove(KEY_MODE)
                .remove(KEY_READY)
                .remove(KEY_PATH)
                .apply();
    }

    // ==================== Read by the engine ====================

    public static String getUrl() {
        // "" stands for no url, both before any setUrl and after setDailyUrl or clearState.
        return prefs().getString(KEY_URL, "");
    }

    public static boolean isLocal() {
        return prefs().getBoolean(KEY_LOCAL, false);
    }

    public static int getMode() {
        // With no saved mode, a crop is treated as the 9:16 frame.
        return prefs().getInt(KEY_MODE, MODE_FIXED);
    }

    public static boolean isReady() {
        return prefs().getBoolean(KEY_READY, false);
    }

    public static String getPath() {
        return prefs().getString(KEY_PATH, "");
    }

    public static String getDailyUrl() {
        return prefs().getString(KEY_DAILY_URL, "");
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Registers on the shared instance from prefs(); SharedPreferences holds listeners weakly,
        // so the caller must keep its own reference and pass that same object to
        // unregisterListener.
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
