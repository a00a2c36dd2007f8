/*
 * Starts MainActivity under Robolectric, with TestSupport.server() called before and after each
 * test, and drives it through its views. The tests cover the drawer's update check, the rate,
 * privacy and game entries, the launcher shortcuts added on destroy and the ad banner's hide
 * button. Started activities and sent broadcasts are read back from Robolectric's shadows instead
 * of being run. The update check's outcome is awaited with TestSupport.waitFor until a toast or
 * dialog appears. The answers come from a server chosen through the stub.latestVersion and
 * http.proxyPort system properties.
 */
package com.drabeto.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.drabeto.wallpaper.TestSupport;
import com.solid.gamesdk.activity.GameActivity;
import com.sun.net.httpserver.HttpServer;

import hd.background.wallpaper.theme.R;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.AppPrefs;
import app.model.ConfirmDialog;

/** The drawer items, the game entry, the shortcuts and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The controller is kept so tests can drive later lifecycle steps on the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared so the version chosen here does not reach other tests, and
        // server() runs again after tests that moved http.proxyPort.
        System.clearProperty("stub.latestVersion");
        TestSupport.server();
    }

    /** Taps the drawer's update item and waits for a toast or a dialog. */
    private String checkForUpdate() throws Exception {
        // Both shadows are reset first, so the latest toast or dialog can only come from this tap.
        ShadowToast.reset();
        ShadowDialog.reset();
        activity.findViewById(R.id.g5).performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || ShadowDialog.getLatestDialog() != null));
        // Null means a dialog appeared instead of a toast.
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void checkForUpdateComparesVersionsAndToastsOnFailure() throws Exception {
        // This is the installed versionCode; the stub is told to report either it or it plus one.
        int mine = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        System.setProperty("stub.latestVersion", String.valueOf(mine));
        // Equal versions are not an update, so the result is toast g7 and no dialog.
        assertEquals(activity.getString(R.string.g7), checkForUpdate());
        assertNull(ShadowDialog.getLatestDialog());

        // strictly newer: the dialog, whose primary button opens the market page
        System.setProperty("stub.latestVersion", String.valueOf(mine + 1));
        assertNull(checkForUpdate());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        // The primary button both dismisses the dialog and starts the market view for this
        // package.
        dialog.findViewById(R.id.screens_confirm_primary).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + activity.getPackageName(), next().getDataString());

        // a bad answer (ret != 200), then no server at all: the failure toast
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            // The body names a newer version and the HTTP status is 200, so only ret 500 can cause
            // the failure toast.
            byte[] body = ("{\"ret\":500,\"msg\":" + (mine + 1) + "}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        // Port 0 gave a free port, and pointing the proxy port at it sends the app's request to
        // this server.
        System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
        assertEquals(activity.getString(R.string.ha), checkForUpdate());
        bad.stop(0);
        // After stop(0) nothing listens there, and the failed connection gives the same ha toast
        // with no dialog.
        assertEquals(activity.getString(R.string.ha), checkForUpdate());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerRateAndPrivacyAndGameEntry() {
        // R.id.g3 opens the market page for this package.
        activity.findViewById(R.id.g3).performClick();
        Intent market = next();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        activity.findViewById(R.id.g7).performClick();
        Intent privacy = next();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // The started intent builds the privacy screen, and its back view finishes it.
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        page.findViewById(R.id.screens_back).performClick();
        assertTrue(page.isFinishing());

        activity.findViewById(R.id.fn).performClick();
        Intent game = next();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The game gets its settings in a bundle under data: index 1 and type 0.
        Bundle data = game.getBundleExtra("data");
        assertEquals(1, data.getInt("index"));
        assertEquals(0, data.getInt("type"));
    }

    private List<Intent> shortcuts() {
        List<Intent> found = new ArrayList<>();
        // The shadow keeps every broadcast the app sent, so filtering by the launcher's
        // install-shortcut action finds the shortcuts.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    @Test
    public void destroyAddsNewsAndGameShortcutsOnce() {
        // Shortcuts are expected only once the activity is destroyed.
        controller.pause().stop().destroy();
        List<Intent> added = shortcuts();
        // There must be exactly two, news first and then game, and the created flag must be
        // stored.
        assertEquals(2, added.size());
        assertEquals("Top News", added.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent news = added.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("Slot", added.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent game = added.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(AppPrefs.getInstance().isShortcutCreated());

        // A second MainActivity destroyed after the flag is set adds none, so the count stays 2.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(2, shortcuts().size());
    }

    @Test
    public void adBannerHiddenWithoutNetwork() {
        View banner = activity.findViewById(R.id.g9);
        View hide = activity.findViewById(R.id.gb);
        assertEquals(View.VISIBLE, banner.getVisibility());
        hide.performClick();
        // While a network is present, the hide tap leaves the banner visible.
        assertEquals(View.VISIBLE, banner.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        hide.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        banner.setVisibility(View.VISIBLE);
        // The banner is made visible by hand and is hidden again on resume, so the check also runs
        // there while offline.
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
