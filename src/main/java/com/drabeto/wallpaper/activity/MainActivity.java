/*
 * Hosts the wallpaper app's main screen. It has a four-page ViewPager with tab labels and a
 * sliding indicator, a left drawer menu, a looping game-entry GIF and an ad banner. onCreate binds
 * views first, then listeners, then menu listeners, because each listener step uses fields that
 * the binding step fills. Tab clicks and settled scrolls both go through updateTabColors, while
 * onPageScrolled moves the indicator continuously and commits currentPage once the pager rests.
 * The drawer's update item fetches version info from an executor task and compares it with the
 * installed versionCode. Usage-access monitoring starts when the popup is shown and stops on a
 * status change or in onDestroy.
 */
package com.drabeto.wallpaper.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.base.ColorBarActivity;
import com.drabeto.wallpaper.bean.VersionBean;
import com.google.gson.Gson;
import com.solid.gamesdk.activity.GameActivity;

import hd.background.wallpaper.theme.R;

import java.util.ArrayList;

import app.model.AdVisibilityChecker;
import app.model.AppContext;
import app.model.AppLog;
import app.model.AppPrefs;
import app.model.CategoryPanel;
import app.model.ConfirmDialog;
import app.model.ScreenUtils;
import app.model.ExecutorUtils;
import app.model.GameShortcut;
import app.model.HttpClient2;
import app.model.LocalPicsView;
import app.model.NativeAdCache;
import app.model.NetworkChecker;
import app.model.NewsShortcut;
import app.model.PermissionLockMonitor;
import app.model.PopularPicsView;
import app.model.UsageAccessDialog;
import app.model.WallpaperListPage;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import android.support.v4.view.PagerAdapter;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends ColorBarActivity implements PermissionLockMonitor.PermissionListener {
    // ==================== Static Fields ====================
    private static final int quarterScreenWidth = ScreenUtils.getScreenWidth() / 4;
    /**
     * Left edge that centers a 40dp span within a quarter. Example: width 1080 px at density 3
     * gives quarter 270 and 40dp = 120 px, so the offset is (270 - 120) / 2 = 75.
     */
    private static final int indicatorOffset = (quarterScreenWidth - ScreenUtils.dpToPx(40.0f)) / 2;
    /**
     * Indicator X under the fourth tab; with the numbers above, 3 * 270 + 75 = 885.
     */
    private static final int lastTabX = (quarterScreenWidth * 3) + indicatorOffset;
    /**
     * Distance the indicator moves per tab, which works out to the quarter width: (885 - 75) / 3 =
     * 270.
     */
    private static final int tabStep = (lastTabX - indicatorOffset) / 3;
    private static final int indicatorMargin = ScreenUtils.dpToPx(4.0f);

    // ==================== Views ====================
    private DrawerLayout drawerLayout;
    private LinearLayout menuButton;
    private TextView dailyTab;
    private TextView categoryTab;
    private TextView popularTab;
    private TextView localTab;
    private View indicator;
    private ViewPager viewPager;
    /**
     * The four page views in tab order (daily, category, popular, local); indices 0..3 here match
     * the indices used by updateTabColors, the tab clicks and onPageSelected.
     */
    private ArrayList<View> pageViews;
    private PageAdapter pagerAdapter;
    /**
     * Page the pager last came to rest on; onPageScrolled compares the scroll position with it to
     * tell a forward drag from a backward one.
     */
    private int currentPage;

    // Menu items
    private LinearLayout headerLayout;
    private LinearLayout overlayLayout;
    private RelativeLayout settingsItem;
    private RelativeLayout feedbackItem;
    private RelativeLayout rateItem;
    private RelativeLayout updateItem;
    private RelativeLayout privacyItem;
    private LinearLayout bottomBlocker;
    private View maskView;

    // Game entry GIF
    private GifImageView gameGif;
    private GifDrawable gifDrawable;

    // Ad banner
    private RelativeLayout adBanner;
    private TextView hideAdButton;

    // ==================== Lifecycle ====================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);

        // The first-entry event is sent only on a first visit with network; the flag is set on the
        // next line either way, so a first visit made offline never reports it.
        if (!AppPrefs.getInstance().isEnterMainActivity() && NetworkChecker.isNetworkAvailable()) {
            MyApp.trackEvent("wp_set_success", null, null);
        }
        AppPrefs.getInstance().setEnterMainActivity();

        bindViews();
        bindListeners();
        bindMenuListeners();

        // Adjust drawer layout margin for status bar
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight();
        drawerLayout.setLayoutParams(params);

        showUsagePopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the banner follows the current ad-hiding state each time the
        // screen returns to the foreground.
        if (AdVisibilityChecker.shouldHideAds()) {
            adBanner.setVisibility(View.GONE);
        } else {
            adBanner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Frees the GIF drawable; any exception is ignored so the rest of the teardown still
            // runs.
            gifDrawable.recycle();
        } catch (Exception e) {
        }
        NativeAdCache.getInstance().clearCachedAds();

        // Clean up permission listener
        try {
            // Unregisters and stops the monitor that showUsagePopup started, so it no longer
            // reports to this destroyed activity.
            PermissionLockMonitor.getInstance(AppContext.getContext()).removeListener(this);
            PermissionLockMonitor.getInstance(AppContext.getContext()).stop();
        } catch (Exception e) {
            AppLog.logError(e);
        }

        // Add the home screen shortcuts if they are missing.
        if (!AppPrefs.getInstance().isShortcutCreated()) {
            if (NewsShortcut.hasShortcut()) {
                AppLog.logWarn("qglshortcut 快捷方式已经存在");
            } else {
                AppLog.logWarn("qglshortcut 快捷方式没存在 创建。。。");
                try {
                    NewsShortcut.init();
                } catch (Exception e) {
                    AppLog.logWarn("qglshortcut 添加快捷方式出错 " + e.getMessage());
                }
            }
            if (!GameShortcut.hasShortcut()) {
                try {
                    GameShortcut.init();
                    AppPrefs.getInstance().setShortcutCreated();
                } catch (Exception e) {
                    AppLog.logWarn("qglshortcut 添加快捷方式出错 " + e.getMessage());
                }
            }
        }
    }

    // Show usage access permission popup
    private void showUsagePopup() {
        // The listener is registered before the monitor starts and the dialog appears, so a
        // permission change made from the dialog reaches onStatusChanged.
        if (!isFinishing() && UsageAccessDialog.canShow()) {
            PermissionLockMonitor.getInstance(AppContext.getContext()).addListener(this);
            PermissionLockMonitor.getInstance(AppContext.getContext()).start();
            new UsageAccessDialog(this).show();
            MyApp.trackEvent("usage_popup_show", null, null);
        }
    }

    // ==================== View Binding ====================
    private void bindViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.fk);
        menuButton = (LinearLayout) findViewById(R.id.fl);
        dailyTab = (TextView) findViewById(R.id.fr);
        categoryTab = (TextView) findViewById(R.id.d4);
        popularTab = (TextView) findViewById(R.id.fu);
        localTab = (TextView) findViewById(R.id.fw);
        indicator = findViewById(R.id.line);
        viewPager = (ViewPager) findViewById(R.id.e2);

        // Initialize page views
        pageViews = new ArrayList<>();
        // Each page view comes from a singleton's createView; the adapter attaches and detaches
        // these same four instances and never creates new ones.
        pageViews.add(WallpaperListPage.getInstance().createView());
        pageViews.add(CategoryPanel.getInstance().createView());
        pageViews.add(PopularPicsView.getInstance().createView());
        pageViews.add(LocalPicsView.getInstance().createView());

        MyApp.trackEvent("wp_daily_show", null, null);

        pagerAdapter = new PageAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Places the indicator under the first tab before any scroll callback has run.
        indicator.setX(indicatorOffset);

        currentPage = 0;
        updateTabColors(currentPage);

        // Bind menu items
        headerLayout = (LinearLayout) findViewById(R.id.fp);
        overlayLayout = (LinearLayout) findViewById(R.id.fx);
        settingsItem = (RelativeLayout) findViewById(R.id.fz);
        feedbackItem = (RelativeLayout) findViewById(R.id.g1);
        rateItem = (RelativeLayout) findViewById(R.id.g3);
        updateItem = (RelativeLayout) findViewById(R.id.g5);
        privacyItem = (RelativeLayout) findViewById(R.id.g7);
        bottomBlocker = (LinearLayout) findViewById(R.id.e8);
        maskView = findViewById(R.id.fy);

        // Ad banner
        adBanner = (RelativeLayout) findViewById(R.id.g9);
        hideAdButton = (TextView) findViewById(R.id.gb);

        // Game entry GIF
        gameGif = (GifImageView) findViewById(R.id.fn);
        // The drawable comes from the layout's GifImageView and is kept so playGameGif and
        // onDestroy can control it.
        gifDrawable = (GifDrawable) gameGif.getDrawable();
        playGameGif();
    }

    public void playGameGif() {
        // A drawable already recycled in onDestroy can't be restarted, so the call does nothing.
        if (gifDrawable.isRecycled()) {
            return;
        }
        gameGif.setVisibility(View.VISIBLE);
        gifDrawable.reset();
        // One loop per start; the listener below resets and restarts it after each loop, so the
        // GIF keeps replaying one run at a time.
        gifDrawable.setLoopCount(1);
        gifDrawable.start();
        // Restart the animation each time it finishes
        gifDrawable.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopCount) {
                gifDrawable.reset();
                gifDrawable.setLoopCount(1);
                gifDrawable.start();
            }
        });
    }

    // ==================== Event Binding ====================
    private void bindListeners() {
        // Returning true consumes every touch on the overlay so it doesn't reach views underneath;
        // the mask, bottom blocker and ad banner below use the same handler.
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        gameGif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the game screen with a bundle under "data" holding index 1 and type 0.
                Intent gameIntent = new Intent(MainActivity.this, GameActivity.class);
                Bundle gameData = new Bundle();
                gameData.putInt("index", 1);
                gameData.putInt("type", 0);
                gameIntent.putExtra("data", gameData);
                MainActivity.this.startActivity(gameIntent);
            }
        });

        maskView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        bottomBlocker.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Each tab click switches the pager and recolors the tabs right away instead of waiting
        // for the scroll to settle; the indices 0..3 must match the order of pageViews.
        dailyTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                updateTabColors(0);
            }
        });

        categoryTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                updateTabColors(1);
            }
        });

        popularTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
                updateTabColors(2);
            }
        });

        localTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
                updateTabColors(3);
            }
        });

        hideAdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The banner is hidden only when the ad checker agrees; then the daily list is
                // refreshed and the popular page reloaded.
                if (AdVisibilityChecker.shouldHideAds()) {
                    adBanner.setVisibility(View.GONE);
                    WallpaperListPage.getInstance().refresh();
                    PopularPicsView.getInstance().reload();
                }
            }
        });

        adBanner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int indicatorStart;
                // Equal positions mean a drag toward the next page, so the indicator moves right
                // from the current tab by a share of tabStep proportional to the offset. Example
                // with width 1080 and step 270: page 0 dragged halfway, offset 540, gives 75 + 0 +
                // 270 * 540 / 1080 = 210.
                if (position == currentPage) {
                    indicatorStart = indicatorOffset + (tabStep * position) + ((tabStep * positionOffsetPixels) / ScreenUtils.getScreenWidth());
                    indicator.setX(indicatorStart);
                } else {
                    // Otherwise position is the page left of currentPage: a backward drag,
                    // measured from tab position + 1 minus the share of the page still hidden.
                    // Example: currentPage 2, position 1, offset 810 gives 75 + 2 * 270 - (270 *
                    // 270) / 1080 = 615 - 67 = 548.
                    indicatorStart = indicatorOffset + ((position + 1) * tabStep) -
                            (((ScreenUtils.getScreenWidth() - positionOffsetPixels) * tabStep) / ScreenUtils.getScreenWidth());
                    indicator.setX(indicatorStart);
                }
                // A zero offset means the pager is at rest on position, so it becomes currentPage
                // and updateTabColors also snaps the indicator to that tab's exact X.
                if (positionOffsetPixels == 0) {
                    currentPage = position;
                    updateTabColors(currentPage);
                }
            }

            public void onPageSelected(int position) {
                // The category page's animation runs only while page 1 is selected and is stopped
                // on every other selection.
                if (position == 1) {
                    CategoryPanel.getInstance().startAnimation();
                } else {
                    CategoryPanel.getInstance().stopAnimation();
                }
                // Track page views
                if (position == 0) {
                    MyApp.trackEvent("wp_daily_show", null, null);
                } else if (position == 1) {
                    MyApp.trackEvent("wp_category_show", null, null);
                } else if (position == 2) {
                    MyApp.trackEvent("wp_popular_show", null, null);
                } else if (position == 3) {
                    MyApp.trackEvent("wp_Local_show", null, null);
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void updateTabColors(int selectedIndex) {
        // The same formula as the scroll math with no drag share; with the example numbers, index
        // 2 gives 75 + 2 * 270 = 615.
        int indicatorX = indicatorOffset + (tabStep * selectedIndex);

        if (selectedIndex == 0) {
            // White marks the selected tab. An index outside 0..3 leaves all colors unchanged but
            // still moves the indicator.
            dailyTab.setTextColor(Color.WHITE);
            categoryTab.setTextColor(Color.parseColor("#8f9094"));
            popularTab.setTextColor(Color.parseColor("#8f9094"));
            localTab.setTextColor(Color.parseColor("#8f9094"));
        } else if (selectedIndex == 1) {
            dailyTab.setTextColor(Color.parseColor("#8f9094"));
            categoryTab.setTextColor(Color.WHITE);
            popularTab.setTextColor(Color.parseColor("#8f9094"));
            localTab.setTextColor(Color.parseColor("#8f9094"));
        } else if (selectedIndex == 2) {
            dailyTab.setTextColor(Color.parseColor("#8f9094"));
            categoryTab.setTextColor(Color.parseColor("#8f9094"));
            localTab.setTextColor(Color.parseColor("#8f9094"));
            popularTab.setTextColor(Color.WHITE);
        } else if (selectedIndex == 3) {
            dailyTab.setTextColor(Color.parseColor("#8f9094"));
            categoryTab.setTextColor(Color.parseColor("#8f9094"));
            popularTab.setTextColor(Color.parseColor("#8f9094"));
            localTab.setTextColor(Color.WHITE);
        }
        indicator.setX(indicatorX);
    }

    // ==================== Menu Navigation ====================
    private void bindMenuListeners() {
        settingsItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSettings();
            }
        });
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFeedback();
            }
        });
        rateItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rateApp();
            }
        });
        updateItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkForUpdate();
            }
        });
        privacyItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPrivacy();
            }
        });
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    private void openFeedback() {
        startActivity(new Intent(this, FeedBackActivity.class));
    }

    private void rateApp() {
        openMarketPage();
    }

    private void checkForUpdate() {
        requestVersionInfo();
    }

    private void openPrivacy() {
        startActivity(new Intent(this, PrivacyActivity.class));
    }

    private void openMarketPage() {
        try {
            String packageName = getPackageName();
            String marketUrl = "market://details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void requestVersionInfo() {
        // The request is started from an ExecutorUtils task, not directly on the calling thread.
        ExecutorUtils.execute(new Runnable() {
            public void run() {
                String url = String.format("http://updates.example/apps/update?chl=GP&pack=%s",
                        MainActivity.this.getPackageName());
                HttpClient2.getInstance().request(url, new HttpClient2.HttpCallback() {
                    @Override
                    public void onResponse(int statusCode, String response) {
                        // A zero status or an empty body counts as failure and shows the
                        // R.string.ha toast; a parsed reply whose ret isn't 200 shows the same
                        // toast.
                        if (statusCode != 0 && !TextUtils.isEmpty(response)) {
                            try {
                                AppLog.logInfo(response + "version");
                                VersionBean versionBean = new Gson().fromJson(response, VersionBean.class);
                                if (versionBean.ret != 200) {
                                    AppLog.logInfo("versionret:" + versionBean.ret);
                                    Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.ha), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // msg is passed as the latest version code; a
                                // NameNotFoundException from showUpdateDialog or a parse error
                                // lands in the catch below and is only logged.
                                MainActivity.this.showUpdateDialog(versionBean.msg);
                            } catch (Exception e) {
                                AppLog.logException(e);
                            }
                        } else {
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.ha), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private void showUpdateDialog(int latestVersionCode) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        // An installed code equal to or above the server's means no update. For example, 12
        // against 12 shows the R.string.g7 toast, while 11 against 12 opens the confirm dialog.
        if (packageInfo.versionCode >= latestVersionCode) {
            Toast.makeText(this, getString(R.string.g7), Toast.LENGTH_SHORT).show();
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getResources().getString(R.string.hb));
            dialog.setPrimaryClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the store page first, then dismisses the dialog.
                    MainActivity.this.openMarketPage();
                    dialog.dismiss();
                }
            });
            dialog.setSecondaryClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Sizes the dialog window from two dimension resources before it is shown.
            dialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.e0), (int) getResources().getDimension(R.dimen.dz));
            dialog.show();
        }
    }

    @Override
    public void onStatusChanged(int status) {
        // The status value isn't inspected: any change the monitor reports is tracked as success,
        // and the listener is removed and the monitor stopped.
        MyApp.trackEvent("usage_get_success", null, null);
        try {
            PermissionLockMonitor.getInstance(AppContext.getContext()).removeListener(this);
            PermissionLockMonitor.getInstance(AppContext.getContext()).stop();
        } catch (Exception e) {
            AppLog.logError(e);
        }
        Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity in this task to the front and finishes the
        // activities stacked above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // ==================== ViewPager Adapter ====================
    class PageAdapter extends PagerAdapter {
        private PageAdapter() {
        }

        /**
         * Only detaches the view; the instance stays in pageViews and instantiateItem adds it
         * again when needed.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Returns the view itself as the page key, which is why isViewFromObject compares by
         * identity.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = pageViews.get(position);
            container.addView(pageView);
            return pageView;
        }

        public int getCount() {
            // Four after bindViews, matching the four tabs.
            return pageViews.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
