/*
 * Asks the launcher to add a home screen shortcut labelled "Slot" that opens the game activity,
 * and checks whether the launcher already holds it. init broadcasts the install request, and
 * hasShortcut queries the launcher's favorites provider for a row with the same label and intent
 * URI. Both use the one cached intent from getShortcutIntent, so what is installed and what is
 * searched for come from the same object.
 */
package app.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.solid.gamesdk.activity.GameActivity;

public class GameShortcut {

    /**
     * Captured once, when the class is first initialized; every method here works through this
     * context.
     */
    public final static Context context = AppContext.get();
    /**
     * Null until the first getShortcutIntent call fills it; being public and mutable, a change
     * from outside alters what both init and hasShortcut use.
     */
    public static Intent shortcutIntent;


    public static void init(){
        // Added under the same title that hasShortcut looks for, with the app's icon.
        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getShortcutIntent());
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Slot");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
        context.sendBroadcast(addIntent);
    }


    public static boolean hasShortcut() {
        boolean result;

        try {
            // Matches on both the label and the intent's URI form, so a shortcut with the same
            // label but another intent is not counted.
            Cursor c = context.getContentResolver().query(buildFavoritesUri(),
                    new String[]{"title", "intent"},
                    "title=?  and intent=?",
                    new String[]{"Slot", getShortcutIntent().toUri(0)}, null);
            result = c != null && c.getCount() > 0;

            if (c != null) {
                if (!c.isClosed()) {
                    c.close();
                }
            }
        } catch (Exception e) {
            // Any failure of the query, such as an unknown provider or a denied permission, is
            // reported as no shortcut.
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    private static Uri buildFavoritesUri() {
        StringBuilder uriStringBuilder = new StringBuilder();

        // Prefers the authority ProviderUtils finds for the launcher, then one matched by the
        // READ_SETTINGS permission name, and only if both give nothing falls back to a default
        // chosen by Android version.
        String authority = ProviderUtils.getAuthority(context);
        if (authority == null || authority.trim().equals("")) {
            authority = ProviderUtils.getAuthorityForPermission(context,
                    ProviderUtils.getPackageName(context) + ".permission.READ_SETTINGS");
        }

        uriStringBuilder.append("content://");
        if (TextUtils.isEmpty(authority)) {
            int sdkVersion = Build.VERSION.SDK_INT;
            // Below FROYO the oldest launcher authority is used, below KITKAT the launcher2 one,
            // and launcher3 from KITKAT on.
            if (sdkVersion < Build.VERSION_CODES.FROYO) {
                uriStringBuilder.append("com.android.launcher.settings");
            } else if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                uriStringBuilder.append("com.android.launcher2.settings");
            } else {
                uriStringBuilder.append("com.android.launcher3.settings");
            }
        } else {
            uriStringBuilder.append(authority);
        }

        uriStringBuilder.append("/favorites?notify=true");
        return Uri.parse(uriStringBuilder.toString());
    }



    public static Intent getShortcutIntent() {
        Logger.log("dev", "getShortcutActionIntent");
        // Built on the first call and reused afterwards, so the URI compared by hasShortcut
        // matches the one init installed.
        if (shortcutIntent == null) {
            Logger.log("dev", "null");
            shortcutIntent = new Intent("fancy.wallpaperhd.gif.lounch.toads");
            shortcutIntent.setClassName(context, GameActivity.class.getName());
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Bundle lauchBundle = new Bundle();
            // The launch data is nested under the "data" extra, with index and type both set to 1.
            lauchBundle.putInt("index", 1);
            lauchBundle.putInt("type", 1);
            shortcutIntent.putExtra("data", lauchBundle);
        }
        return shortcutIntent;
    }
}
