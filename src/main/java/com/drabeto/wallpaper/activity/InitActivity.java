/*
 * Runs the launch screen, which either shows a full-page start ad with a countdown or goes
 * straight to MainActivity. onCreate first bumps a launch counter stored for the rate dialog, then
 * checks when the start ad was last shown. If that was within 3 minutes, it schedules a jump home
 * after 1 second; otherwise it arms a 5-second fallback jump and requests the ad. A loaded ad
 * cancels the fallback, stores the show time and starts the countdown, and the countdown end, a
 * tap on it, the ad's close button and an ad click each lead to goHome, which starts MainActivity
 * and finishes this screen.
 */
package com.drabeto.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.base.BaseActivity;
import com.drabeto.wallpaper.view.CountDownView;

import hd.background.wallpaper.theme.R;

import java.lang.ref.WeakReference;

import app.model.AdEventListener;
import app.model.AdLoader;
import app.model.AdObject;
import app.model.AdViewBinder;
import app.model.AppPrefs;
import app.model.Logger;
import app.model.NativeAdView;
import app.model.Prefs;
import app.model.ScreenUtils;

public class InitActivity extends BaseActivity {
    final String tag = InitActivity.class.getSimpleName();

    private RelativeLayout adContainer;
    private CountDownView countDownView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ab);
        initViews();


        AppPrefs.getInstance().setEnterInitActivity();

        // The stored count plus one. Up to 3 it is saved back, so launches 1, 2 and 3 store 1, 2
        // and 3. From the fourth launch the stored value stays at 3, and it is reset to 1 only
        // when show_rate_dialog_time is set and differs from today's date.
        int launchCount = Prefs.getInt("start_app_show_rate_dialog_count", 0) + 1;
        Logger.i("dev", "launchCount:" + launchCount);
        if (launchCount > 3) {
            String rateDialogDate = Prefs.getString("show_rate_dialog_time", "");
            if (!TextUtils.isEmpty(rateDialogDate) && !rateDialogDate.equals(ScreenUtils.getCurrentDate())) {
                Prefs.putInt("start_app_show_rate_dialog_count", 1);
            }
        } else {
            Prefs.putInt("start_app_show_rate_dialog_count", launchCount);
        }
        Logger.i("dev", "launchCount:" + launchCount);


        // This is 0 when the ad has never been shown, so the elapsed time is far above 180000 ms
        // (3 minutes) and the ad branch is taken.
        long lastAdShownTime = Prefs.getLong("is_show_adview_times", 0l);
        long currentTimeMillis = System.currentTimeMillis();
        // the start page ad is skipped when it was shown within the last 3 minutes
        if ((currentTimeMillis - lastAdShownTime) < 1000 * 60 * 3) {
            handler = new WeakActivityHandler(InitActivity.this);
            // Message 0 reaches WeakActivityHandler.handleMessage, which calls goHome only if the
            // activity is still alive.
            handler.sendEmptyMessageDelayed(0, 1000);
            MyApp.trackEvent("start_page_show", "status", 3l);
        } else {
            Logger.i("dev", "isFirstOpen2");
            handler = new WeakActivityHandler(InitActivity.this);
            // A posted Runnable skips handleMessage and runs goHomeTask after 5 s. onLoaded
            // cancels it, but onFailed does not, so after a failed ad this fallback is what leaves
            // the screen.
            handler.postDelayed(goHomeTask, 1000 * 5);
            loadStartPage();
        }
    }

    /**
     * Removes only goHomeTask. The catch covers a handler that onDestroy has already set to null.
     */
    private void cancelGoHome() {
        try {
            handler.removeCallbacks(goHomeTask);
        } catch (Exception e) {
            Logger.e("dev", e);
        }
    }

    private Handler handler;

    private void loadStartPage() {
        Logger.i("dev", "load start page");
        // The callbacks are set before loadAd, so they are in place by the time onLoaded starts
        // the countdown.
        countDownView.setCallBack(new CountDownView.CallBack() {
            @Override
            public void onCountdownEnd() {
                Logger.i("dev", "endCallBack");
                // The countdown end navigates only while the activity is resumed; otherwise
                // onResume does.
                if (isResumed) {
                    goHome();
                }
            }
        });

        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("dev", "onClick:");
                // A tap jumps home only while the countdown is still running. After it ends, the
                // end callback or onResume handles navigation.
                if (!countDownView.isFinished()) {
                    goHome();
                }
            }
        });
        Logger.i("dev", "loadNativeAdView");


        loadAd();


    }

    void loadAd() {
        Logger.d("load ad");
        AdLoader.getInstance(this).loadAd(InitActivity.this, createAdRequest(), new AdEventListener<AdObject>() {


            @Override
            public void onFailed(AdObject adObject, int code, String msg, Object rawAdObject) {
                super.onFailed(adObject, code, msg, rawAdObject);
                MyApp.trackEvent("start_page_show", "status", 4l);
            }

            @Override
            public void onLoaded(AdObject adObject) {
                Logger.d("init onLoaded");
                MyApp.trackEvent("start_page_show", "status", 2l);
                Object adView = AdLoader.getAdView(adObject);
                // Only native ads get the close button wired. The lookup expects layout bu to hold
                // a Button with id l9. If that lookup or cast fails, the empty catch swallows it
                // and the other exits still work.
                if (adView instanceof NativeAdView) {
                    if (adContainer != null) {
                        try {
                            Button closeButton = (Button) adContainer.findViewById(R.id.l9);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goHome();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }

                // Cancelling the 5-second fallback hands control to the countdown. The stored time
                // starts the 3-minute skip window for the next launch.
                cancelGoHome();
                Prefs.putLong("is_show_adview_times", System.currentTimeMillis());
                countDownView.start();
                countDownView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClicked(AdObject adObject) {
                Logger.d("init onClicked");
                goHome();
            }

        });
    }

    AdLoader.AdConfig createAdRequest() {
        Context context = this;
        int width = ScreenUtils.getScreenWidth() - 30;
        int height = ScreenUtils.getScreenHeightDp() - 200;
        AdLoader.AdConfig adConfig = new AdLoader.AdConfig.AdConfigBuilder(context, "start_page").setAdContainer(adContainer)
                .setAdSize(width, height)
                .setViewBinder(new AdViewBinder(context)
                        .setLayoutId(R.layout.bu)
                        .setTitleId(R.id.l5)
                        .setBodyId(R.id.hc)
                        .setIconId(R.id.l6)
                        .setCoverId(R.id.l8)
                        .setCallToActionId(R.id.h9)
                        .setMediaId(R.id.l4)
                        .setExtraTextId(R.id.hf)
                        .setChoicesId(R.id.hg)
                        .setAdvertiserId(R.id.hf)
                        .setPriceId(R.id.hh)
                ).build();
        return adConfig;
    }

    private void initViews() {
        adContainer = (RelativeLayout) findViewById(R.id.fg);
        countDownView = (CountDownView) findViewById(R.id.fh);
        countDownView.setup(Color.BLACK, Color.parseColor("#FFCE13"), ScreenUtils.dpToPx(10.0F), 700 * 10);
        // Hidden until an ad loads; onLoaded makes it visible.
        countDownView.setVisibility(View.GONE);
    }

    private boolean isResumed;

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Also handles a countdown that ended while the activity was paused, when the end callback
        // skipped navigation.
        if (countDownView.isFinished()) {
            goHome();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    private Runnable goHomeTask = new Runnable() {
        @Override
        public void run() {
            goHome();
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // A null token removes every pending message and Runnable, so neither the 1-second
            // message nor goHomeTask can start MainActivity after this screen is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /* ------------------------------------------navigation------------------------------------------ */

    private void goHome() {
        Logger.i("nav", "goHomeActivity");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish() takes the launch screen off the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }


    /**
     * A static nested class holds no implicit reference to the activity. handleMessage ignores
     * msg.what and navigates only while the weak reference still resolves.
     */
    static class WeakActivityHandler extends Handler {

        WeakReference<InitActivity> activityRef;

        WeakActivityHandler(InitActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InitActivity activity = activityRef.get();
            if (activity != null) {
                activity.goHome();
            }
        }
    }
}
