/*
 * Shows a news feed view inside a container, with a back button and a refresh button that appears
 * while the feed has failed. NewsFeedManager callbacks drive the state: onAdLoaded starts the
 * duration clock and reveals the container, and onAdFailed hides it and shows refresh. On pause,
 * unless the pause came from clicking an item in the feed, the time since the last load is
 * reported in seconds and the feed is paused.
 */
package com.drabeto.wallpaper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.base.BaseActivity;

import hd.background.wallpaper.theme.R;

import app.model.AppLog;
import app.model.NewsFeedManager;

public class NewsActivity extends BaseActivity implements NewsFeedManager.AdLoadListener, NewsFeedManager.AdClickListener {
    private View feedView;
    /**
     * Set by onAdClicked and cleared in onResume, so leaving the screen through a feed click skips
     * the duration event and the feed pause in onPause.
     */
    private boolean adClicked;
    private ImageView backButton;
    private RelativeLayout adContainer;
    private ImageView refreshButton;
    /**
     * Set on each successful load and cleared when the ad fails, so a screen without a loaded feed
     * reports no duration.
     */
    private boolean trackDuration = false;
    /**
     * Time of the most recent successful load; each reload that succeeds restarts the clock.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);

        adClicked = false;
        bindViews();
        // bindViews must run first because loadAd places the feed into adContainer.
        loadAd();
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActivity.this.finish();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActivity.this.loadAd();
            }
        });
    }

    private void loadAd() {
        AppLog.logInfo("ywc", "initData");
        // Each call builds a new feed view and replaces whatever the container held; this activity
        // is passed as both the load and click listener.
        feedView = NewsFeedManager.getInstance().createFeedView(this, this, null);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(feedView);
        }
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.ge);
        adContainer = (RelativeLayout) findViewById(R.id.gg);
        refreshButton = (ImageView) findViewById(R.id.gf);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adClicked = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!adClicked) {
            if (trackDuration) {
                // Whole seconds by integer division, so a 4,500 ms visit reports 4.
                MyApp.trackEvent("news_list_duration", "duration", (System.currentTimeMillis() - startTime) / 1000);
            }
            NewsFeedManager.getInstance().pause();
        }
    }

    @Override
    public void onAdClicked() {
        adClicked = true;
    }

    @Override
    public void onAdLoaded() {
        trackDuration = true;
        startTime = System.currentTimeMillis();
        refreshButton.setVisibility(View.GONE);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailed() {
        trackDuration = false;
        refreshButton.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.GONE);
    }
}
