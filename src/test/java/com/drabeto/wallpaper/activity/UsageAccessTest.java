/*
 * Robolectric test of the usage-access prompt. MainActivity shows a UsageAccessDialog only in the
 * run where the usage-stats app op is not allowed and an activity resolves the usage-access
 * settings intent. The dialog's button starts that settings screen and dismisses the dialog. The
 * test then polls the activity's started intents to check that PermissionLockMonitor restarts
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP exactly once. That happens after the op turns allowed
 * and a usage-stats entry for this package exists, and no uncaught exception may occur meanwhile.
 * resetMonitor clears the monitor's static fields around each test.
 */
package com.drabeto.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;

import com.drabeto.wallpaper.TestSupport;

import hd.background.wallpaper.theme.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import app.model.PermissionLockMonitor;
import app.model.UsageAccessDialog;

/** MainActivity asks for usage access; PermissionLockMonitor relaunches it once granted. */
@RunWith(RobolectricTestRunner.class)
public class UsageAccessTest {

    /**
     * Runs both before and after each test, because running and instance are static and would
     * otherwise carry one test's monitor into the next.
     */
    @Before
    @After
    public void resetMonitor() throws Exception {
        TestSupport.server();
        // Reflection is needed because the fields are not reachable from the test; both are
        // cleared so no earlier monitor is found.
        ReflectionHelpers.setStaticField(PermissionLockMonitor.class, "running", false);
        ReflectionHelpers.setStaticField(PermissionLockMonitor.class, "instance", null);
    }

    /**
     * Sets the mode that Robolectric's AppOpsManager reports for this app's uid and package under
     * OPSTR_GET_USAGE_STATS: MODE_ALLOWED means granted, MODE_IGNORED not.
     */
    private static void usageMode(Application app, int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void asksForUsageAccessAndRelaunchesOnceGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // not granted, but no usage-access screen on the device: no dialog
        usageMode(app, AppOpsManager.MODE_IGNORED);
        // No ResolveInfo is registered yet for ACTION_USAGE_ACCESS_SETTINGS, so the prompt would
        // have no screen to send the user to.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // From here on the package manager resolves the usage-access intent to this activity.
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "com.android.settings";
        screen.activityInfo.name = "UsageAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), screen);
        // already granted: no dialog
        usageMode(app, AppOpsManager.MODE_ALLOWED);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        usageMode(app, AppOpsManager.MODE_IGNORED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UsageAccessDialog && dialog.isShowing());
        // Tapping the open button must both launch the settings intent and dismiss the dialog.
        dialog.findViewById(R.id.screens_usage_open).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // while not granted nothing happens; once granted MainActivity is started again, once
        Intent[] started = new Intent[1];
        // holds() pops the next started intent, so each call consumes it; started[0] keeps the one
        // that matched for the checks below.
        TestSupport.Condition relaunched = () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        // Gives a wrongly firing monitor 600 ms to start an activity while access is still not
        // granted.
        Thread.sleep(600);
        assertFalse(relaunched.holds());
        // the monitor's thread must not die (on a device an uncaught exception ends the app)
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Records exceptions from any thread, since the monitor's thread is not the test thread
        // and JUnit would not see its failures.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        usageMode(app, AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                        .setFirstTimeStamp(1000).setLastTimeStamp(2000).build());
        assertTrue(TestSupport.waitFor(relaunched));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A second 600 ms wait followed by holds() proves the relaunch is not repeated on later
        // polls.
        Thread.sleep(600);
        // The old handler is restored before the assertions so a failing one does not leave the
        // recording handler installed.
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertFalse(relaunched.holds());
        assertNull(crash[0]);
    }
}
