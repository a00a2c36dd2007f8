/*
 * Drives InitActivity under Robolectric and moves the main looper's clock by hand. It checks when
 * the activity hands over to MainActivity and finishes. AdLoader.deliverAds is a static switch
 * that decides whether an ad arrives. The prefs key is_show_adview_times holds when an ad was last
 * shown, and the second test follows the launch counter under start_app_show_rate_dialog_count.
 * Prefs and the switch carry over between launches, so the steps in each test depend on their
 * order.
 */
package com.drabeto.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.model.AdLoader;
import app.model.Prefs;
import app.model.ScreenUtils;

/** InitActivity's way to MainActivity, the 3-minute ad window and the rate-prompt launch counter. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        // The switch is static, so it is put back after each test; otherwise later tests would
        // start with ads on.
        AdLoader.deliverAds = false;
    }

    private static InitActivity launch() {
        // setup() runs create, start and resume, so the timers InitActivity posts are already
        // waiting on the looper when the clock is moved.
        return Robolectric.buildActivity(InitActivity.class).setup().get();
    }

    /** Moves the clock ms on and says whether MainActivity was started meanwhile. */
    private static boolean wentHome(InitActivity a, long ms) {
        // Time adds up across calls, so 4900 then 200 tests a deadline between 4.9 s and 5.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null) {
            return false;
        }
        // This is only checked when something started, so false means no activity yet, while a
        // wrong target fails the test.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return true;
    }

    @Test
    public void opensMainAfterFallbackOrAfterOneSecondWithinAdWindow() {
        // no fill: only the 5 s fallback goes on
        InitActivity a = launch();
        // The 5 s fallback gives nothing at 4.9 s and MainActivity by 5.1 s.
        assertFalse(wentHome(a, 4900));
        assertTrue(wentHome(a, 200));

        // an ad is shown: the fallback is cancelled, the countdown (7 s) goes on, the time is kept
        AdLoader.deliverAds = true;
        a = launch();
        // 6 s passes without leaving, so the 5 s fallback no longer applies, and 6000 + 1500 = 7.5
        // s is past the 7 s countdown.
        assertFalse(wentHome(a, 6000));
        long shown = Prefs.getLong("is_show_adview_times", 0);
        // The stored time is compared with the wall clock, with a minute's slack.
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 60_000);
        assertTrue(wentHome(a, 1500));

        // launched again within 3 minutes of it: on after 1 s, no ad asked for
        a = launch();
        // 900 + 200 = 1100 ms brackets the 1 s delay.
        assertFalse(wentHome(a, 900));
        assertTrue(wentHome(a, 200));
        assertEquals(shown, Prefs.getLong("is_show_adview_times", 0));

        // just inside and just outside the window
        Prefs.putLong("is_show_adview_times", System.currentTimeMillis() - 170_000);
        // 170 s ago is inside the 180 s window, so even with ads on it leaves within 1.1 s, not
        // after the 7 s countdown.
        assertTrue(wentHome(launch(), 1100));
        AdLoader.deliverAds = false;
        // 190 s ago is outside the window, and with no fill the 5 s fallback decides again.
        Prefs.putLong("is_show_adview_times", System.currentTimeMillis() - 190_000);
        a = launch();
        assertFalse(wentHome(a, 4900));
        assertTrue(wentHome(a, 200));

        // the countdown ends while the screen is paused: on to MainActivity once it is back
        AdLoader.deliverAds = true;
        Prefs.putLong("is_show_adview_times", 0);
        ActivityController<InitActivity> paused = Robolectric.buildActivity(InitActivity.class).setup().pause();
        // 8 s is past the 7 s countdown, yet the paused screen starts nothing.
        assertFalse(wentHome(paused.get(), 8000));
        paused.resume();
        // Zero only runs what is already due, so the start comes from resume itself.
        assertTrue(wentHome(paused.get(), 0));
    }

    @Test
    public void countsLaunchesForRatePrompt() {
        String key = "start_app_show_rate_dialog_count";
        for (int i = 1; i <= 4; i++) {
            Robolectric.buildActivity(InitActivity.class).create();
            // Launches 1 to 4 read 1, 2, 3, 3, so the count stops at 3; only create() runs, so the
            // counting happens there.
            assertEquals(Math.min(i, 3), Prefs.getInt(key, 0));
        }
        // stays at 3 while the prompt's day is today
        Prefs.put("show_rate_dialog_time", ScreenUtils.getCurrentDate());
        Robolectric.buildActivity(InitActivity.class).create();
        assertEquals(3, Prefs.getInt(key, 0));
        // a new day since the prompt: back to 1, then counting again
        Prefs.put("show_rate_dialog_time", "2000.01.01");
        Robolectric.buildActivity(InitActivity.class).create();
        assertEquals(1, Prefs.getInt(key, 0));
        Robolectric.buildActivity(InitActivity.class).create();
        assertEquals(2, Prefs.getInt(key, 0));
    }
}
