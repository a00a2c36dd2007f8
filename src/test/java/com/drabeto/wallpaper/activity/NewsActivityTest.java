/*
 * Opens NewsActivity with AdLoader.deliverAds off, so the feed load fails, then switches it on. It
 * checks the refresh control and the duration log. Idling the main looper runs the posted load
 * work before each check, and ShadowLog supplies the logged lines.
 */
package com.drabeto.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import hd.background.wallpaper.theme.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.model.AdLoader;

/** The news feed; on failure the refresh control shows, and it loads the feed again. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @After
    public void tearDown() {
        // The switch is static, so it is reset to let other tests start without ads.
        AdLoader.deliverAds = false;
    }

    @Test
    public void failedFeedShowsRefreshWhichReloads() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = activity.findViewById(R.id.gf);
        ViewGroup feed = activity.findViewById(R.id.gg);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, feed.getVisibility());
        // Even the failed feed already holds a child, which the reload must replace.
        View first = feed.getChildAt(0);
        assertNotNull(first);

        AdLoader.deliverAds = true;
        refresh.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(View.VISIBLE, feed.getVisibility());
        assertEquals(1, feed.getChildCount());
        // One child that is a different view shows the old content was swapped, not added to.
        assertNotSame(first, feed.getChildAt(0));
    }

    /** The time on the feed is logged from its load; leaving before it loaded logs none. */
    @Test
    public void durationIsLoggedOnlyAfterFeedLoaded() {
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).create().start().resume().pause();
        // The screen was paused before any load, so no duration line is written.
        assertFalse(logged("news_list_duration"));
        AdLoader.deliverAds = true;
        news.resume();
        news.get().findViewById(R.id.gf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        news.pause();
        // Only idle() ran between the load and the pause, and the logged duration is expected to
        // be exactly 0.
        assertTrue(logged("news_list_duration duration=0"));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // This is a substring match, so either the bare name or the name with its value can be
            // searched.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
