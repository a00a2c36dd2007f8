/*
 * Decides whether the app should ask for usage-stats access, and shows a dialog that sends the
 * user to the system screen where it is granted. Callers check canShow first, which needs Lollipop
 * or later, no existing grant, and ScreenUtils confirming that the settings screen exists.
 * isGranted reads the app-op for this uid and package, and falls back to the plain permission when
 * no per-app mode is set.
 */
package app.model;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import hd.background.wallpaper.theme.R;

/**
 * Asks the user to grant usage access; its button opens the system's usage-access settings.
 */
public class UsageAccessDialog extends Dialog {

    public UsageAccessDialog(final Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_usage_access);
        findViewById(R.id.screens_usage_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                // The dialog closes as soon as settings opens, so coming back shows no stale
                // prompt. The caller must run canShow again to learn the result.
                dismiss();
            }
        });
    }

    /**
     * True when usage access is not granted yet and the system has the screen to grant it.
     */
    public static boolean canShow() {
        // The app-op and the usage-access settings action both begin at Lollipop (API 21), so
        // older systems never show the dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // isGranted runs first, so ScreenUtils is consulted only when access is still missing.
        return !isGranted() && ScreenUtils.hasUsageAccessSettings();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isGranted() {
        Context context = AppContext.get();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            // No per-app mode: the permission itself decides.
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        }
        // MODE_IGNORED, MODE_ERRORED and any other mode count as not granted.
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
