/*
 * Stand-in for the ad SDK's news feed, an ad network feed (ads are not rebuilt). createFeedView
 * returns a plain view; by default the feed load fails through AdLoadListener.onAdFailed, posted
 * on the main thread as a network SDK would. With AdLoader.deliverAds set (only by a test) it
 * answers onAdLoaded instead. The stand-in shows no news, so no click is ever reported.
 */
package app.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * One shared instance; each createFeedView call schedules exactly one load callback and never uses
 * the click listener.
 */
public class NewsFeedManager {

    public interface AdLoadListener {
        void onAdLoaded();

        void onAdFailed();
    }

    public interface AdClickListener {
        void onAdClicked();
    }

    private static final NewsFeedManager instance = new NewsFeedManager();

    public static NewsFeedManager getInstance() {
        return instance;
    }

    public View createFeedView(Context context, final AdLoadListener loadListener, AdClickListener clickListener) {
        TextView feedView = new TextView(context);
        feedView.setText("Placeholder news feed");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdLoader.deliverAds) {
                    loadListener.onAdLoaded();
                } else {
                    loadListener.onAdFailed();
                }
            }
        });
        return feedView;
    }

    /** Pauses the feed; the stand-in's feed has nothing running. */
    public void pause() {
    }
}
