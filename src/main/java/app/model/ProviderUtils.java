/*
 * Finds a content provider authority, either the launcher's or any package's: getPackageName
 * resolves the default home activity, getAuthority searches that package's providers, and
 * getAuthorityForPermission scans every installed package. Each returns null when nothing matches.
 */
package app.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Lookups of the home-screen launcher's settings provider, whose favorites table lists the
 * shortcuts on the home screen.
 */
public class ProviderUtils {

    /**
     * The package of the default home-screen launcher, or null when there is none (or only the
     * system's chooser).
     */
    public static String getPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no default launcher chosen, the resolver answers with the system chooser, whose
        // package is "android", so that answer counts as none.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    /**
     * The authority of the launcher's provider that is guarded by a READ_SETTINGS permission, or
     * null when the launcher has none.
     */
    public static String getAuthority(Context context) {
        String launcher = getPackageName(context);
        if (launcher == null) {
            return null;
        }
        try {
            // Without GET_PROVIDERS the providers array is not filled in.
            PackageInfo pkg = context.getPackageManager().getPackageInfo(launcher, PackageManager.GET_PROVIDERS);
            if (pkg.providers != null) {
                for (ProviderInfo provider : pkg.providers) {
                    // Matches by suffix, so any prefix before .permission.READ_SETTINGS counts,
                    // and the first such provider in the package's list wins.
                    if (provider.readPermission != null && provider.readPermission.endsWith(".permission.READ_SETTINGS")) {
                        return provider.authority;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached when the launcher has no matching provider, or when it disappeared between the
        // two lookups and NameNotFoundException was swallowed.
        return null;
    }

    /**
     * The authority of any installed provider whose read or write permission is the given one, or
     * null when no provider uses it.
     */
    public static String getAuthorityForPermission(Context context, String permission) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo pkg : packages) {
            if (pkg.providers == null) {
                continue;
            }
            for (ProviderInfo provider : pkg.providers) {
                // permission is the receiver of equals, so it must not be null; a provider with no
                // permissions never matches, and the first match in package order wins.
                if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                    return provider.authority;
                }
            }
        }
        return null;
    }
}
