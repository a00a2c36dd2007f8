/*
 * Builds the wallpaper list screen, a two-column grid of wallpapers with full-width ad rows mixed
 * in, and feeds it from WallpaperFetcher, AdLoader and Facebook's NativeAdsManager. createView
 * inflates the layout and wires the adapter, then starts three loads: the first wallpaper page,
 * the first ad and a batch of native ads. Whenever wallpapers or ads arrive, updateWallpapers
 * rebuilds the item list from the saved wallpapers, NativeAdCache's first ad and its native ads,
 * placing ads at slots worked out from the configured interval. The adapter reads the slot table,
 * hasFirstAd and nativeAds that updateWallpapers last wrote to pick each row's view type and which
 * ad to bind. Scrolling close to the end of the list asks the fetcher for more wallpapers.
 */
package app.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.activity.PicDetailActivity;
import com.drabeto.wallpaper.bean.PicDetailData;
import com.drabeto.wallpaper.bean.WallpaperBean;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import hd.background.wallpaper.theme.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Used as one shared instance. createView has to run before any data can show, because it creates
 * the adapter and registers the fetcher listener that calls updateWallpapers.
 */
public class WallpaperListPage {

    /**
     * Inflated by createView. Every view lookup in initViews is made against it.
     */
    private View rootView;
    /**
     * Frame animation taken from the background of the full-screen loading image. It is stopped
     * once the first updated wallpaper result arrives.
     */
    private AnimationDrawable loadingAnimation;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private WallpaperAdapter adapter;
    /**
     * Full-screen loading layer. It is hidden for good after the first fetcher result that reports
     * an update.
     */
    private RelativeLayout loadingContainer;
    private ImageView loadingImage;

    //图片已加载完成的位置(这些位置的item不再显示loading遮罩)
    private ArrayList<Integer> loadedPositions = new ArrayList<>();

    //字体
    Typeface typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "HELVETICANEUETHN.TTF");

    //为了高斯模糊后UI上面的一些改变需要handler辅助
    private Handler handler = new Handler();

    //第一个广告是否在load
    private boolean firstAdLoading = false;

    //当前的壁纸数据
    private ArrayList<WallpaperBean> wallpapers = new ArrayList<>();

    //列表中item的数据源(壁纸中按间隔插入广告)
    private ArrayList<WallpaperBean> listItems = new ArrayList<>();

    //广告显示的位置
    private ArrayList<Integer> adPositions = new ArrayList<>();

    /**
     * Points at NativeAdCache's list as of the last updateWallpapers call. At bind time the index
     * of an ad slot in adPositions is also the index into this list.
     */
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();

    //第一个广告是否load下来了
    private boolean hasFirstAd = false;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WallpaperListPage instance;

    /**
     * True while a native-ad request is in flight, so tryLoadNativeAds starts no second one. The
     * skip path, onAdsLoaded and onAdError all reset it.
     */
    private boolean adLoading;

    /**
     * Private so that instances come only from getInstance.
     */
    private WallpaperListPage() {
    }

    /**
     * Picasso transformation for the small-ad icon. It blurs the downloaded bitmap with the same
     * sizes the large-ad icon uses.
     */
    Transformation blurTransform = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            // The input bitmap is recycled right after blurring and only the blurred bitmap is
            // handed back to Picasso.
            Bitmap blur = ImageUtils.blur(source, ScreenUtils.dpToPx(48), ScreenUtils.dpToPx(4));
            source.recycle();
            return blur;
        }

        @Override
        public String key() {
            return "";
        }
    };

    /**
     * Lazily creates the instance. Fields such as the typeface and the handler are set up during
     * that first call.
     */
    public static WallpaperListPage getInstance() {
        if (instance == null) {
            instance = new WallpaperListPage();
        }
        return instance;
    }


    /**
     * 创建壁纸列表页面的View
     */
    public View createView() {

        rootView = View.inflate(AppContext.getContext(), R.layout.cn, null);

        // Must run before setupListeners, which adds a scroll listener to recyclerView and whose
        // fetcher callback hides loadingContainer.
        initViews();

        setupListeners();

        // Both ad loads start only after the adapter exists, because their callbacks rebuild the
        // list through updateWallpapers.
        loadFirstAd();

        tryLoadNativeAds();

        return rootView;
    }

    private void initViews() {
        // Looks up the loading layer and its image, then starts the animation attached as the
        // image's background.
        loadingContainer = (RelativeLayout) rootView.findViewById(R.id.d6);
        loadingImage = (ImageView) rootView.findViewById(R.id.d7);
        loadingImage.setBackgroundResource(R.drawable.bk);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.d5);
        // Two spans per row. Wallpapers take one span each, and the span lookup in
        // WallpaperAdapter makes ad rows take both.
        layoutManager = new GridLayoutManager(AppContext.getContext(), 2);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new WallpaperAdapter();

        recyclerView.setAdapter(adapter);
    }

    /**
     * Registers the fetcher callback, starts the first wallpaper load, and adds the scroll
     * listener that asks for more.
     */
    private void setupListeners() {
        WallpaperFetcher.getInstance().setWallpaperListener(new WallpaperFetcher.WallpaperListener() {

            @Override
            public void onResult(boolean updated) {
                // Only a result flagged as updated refreshes the grid and removes the loading
                // layer. Otherwise the current list and any visible spinner stay as they are.
                if (updated) {
                    // The fresh list is read from WallpaperCache, not from the callback, and
                    // updateWallpapers copies it into this.wallpapers.
                    ArrayList<WallpaperBean> wallpapers = WallpaperCache.getInstance().getWallpapers();
                    updateWallpapers(wallpapers);
                    if (loadingAnimation != null && loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                    }
                    loadingContainer.setVisibility(View.GONE);
                }
            }
        });
        // Called with true here and in refresh(), and with false from the scroll listener.
        WallpaperFetcher.getInstance().loadWallpapers(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event where the last fully visible row sits exactly three from the
                // end triggers another fetch. The fetcher may be asked several times while the
                // list stays at that spot.
                if (isNearListEnd()) {
                    WallpaperFetcher.getInstance().loadWallpapers(false);
                }
            }
        });
    }

    //ListPage wallpaper更新时刷新页面
    public void refresh() {
        // Uses the same load call as the initial fetch. New data reaches the screen through the
        // listener set in setupListeners.
        WallpaperFetcher.getInstance().loadWallpapers(true);
    }

    /**
     * Only an exact match counts. For example, with 20 items it is true only while the last fully
     * visible position is 17; a fast scroll that jumps from 16 to 18 does not fire.
     */
    private boolean isNearListEnd() {
        int lastItemPos = layoutManager.findLastCompletelyVisibleItemPosition();
        return lastItemPos == recyclerView.getAdapter().getItemCount() - 3;
    }


    /**
     * firstAdLoading keeps a second request from starting while one is pending. Both onLoaded and
     * onFailed clear it.
     */
    private void loadFirstAd() {
        if (!firstAdLoading) {
            firstAdLoading = true;
            Context context = AppContext.getContext();
            // The request uses buildFirstAdConfig, the "paper_list1" settings with image
            // preloading, auto caching, cover and icon turned off.
            AdLoader.getInstance(context).load(context, buildFirstAdConfig(), new AdEventListener() {
                @Override
                public void onClicked(AdObject adObject) {
                }

                @Override
                public void onLoaded(AdObject adObject) {
                    AppLog.log("getfirst ad  onLoaded");
                    // The loaded ad is kept in NativeAdCache.firstAd. updateWallpapers reads it to
                    // decide whether to put a first-ad row at position 2.
                    NativeAdCache.getInstance().firstAd = adObject;
                    firstAdLoading = false;
                    // If no wallpapers have arrived yet, this rebuild returns early. The ad still
                    // shows later, because the next updateWallpapers call checks
                    // NativeAdCache.firstAd.
                    onFirstAdLoaded();
                }

                @Override
                public void onFailed(AdObject adObject, int code, String msg, Object rawAd) {
                    // A failure only resets the loading flag. No retry is made here, and no
                    // first-ad row appears until another load succeeds.
                    super.onFailed(adObject, code, msg, rawAd);
                    AppLog.log("getfirst ad    load onFailed  code=" + code + " msg=" + msg);
                    firstAdLoading = false;
                }
            });
        }
    }

    /**
     * Rebuilds the grid from the saved wallpapers so that the newly cached first ad is placed.
     */
    public void onFirstAdLoaded() {
        // A copy is passed because updateWallpapers clears this.wallpapers before adding the
        // argument's items. Passing the field itself would empty the list first and then add
        // nothing.
        updateWallpapers((ArrayList<WallpaperBean>) WallpaperListPage.this.wallpapers.clone());
    }

    /**
     * Starts a native-ad batch only when config is present, a Facebook native placement exists,
     * the cache is not already over its configured size, no request is in flight and at least 15
     * seconds have passed since the last saved load time.
     */
    public void tryLoadNativeAds() {

        // Without the wallpaper config, no ad request is made. ListController.refresh() is asked
        // to run instead.
        if (AppConfigHolder.config != null && AppConfigHolder.config.data != null && AppConfigHolder.config.data.wallpaperConfig != null) {
            // An empty string here means the "paper_list2" placement has no Facebook native
            // source, so nothing is requested.
            String facebookid = findFacebookPlacementId();
            AppLog.log(" facebookid=" + facebookid);
            if (TextUtils.isEmpty(facebookid)) {
                AppLog.log(" manager facebookid 为空  return");
                return;
            }

            //1.先判断缓存池里面的广告个数是否大于阀值
            int size = NativeAdCache.getInstance().getAds().size();
            // Loading stops only when the cache holds more than the limit. With a limit of 5, a
            // cache of exactly 5 ads still loads another batch.
            if (size > (AppConfigHolder.config.data.wallpaperConfig.wallpaper_cache_size)) {
                AppLog.log(" 缓存池里的个数=" + size + "  配置的缓存个数=" + AppConfigHolder.config.data.wallpaperConfig.wallpaper_cache_size + "  return");
                return;
            }

            //2.判断距离上次load 超过15s了没,反之不予以加载
            long oldTime = AppPrefs.getInstance().getAdPreLoadTime();
            long newTime = System.currentTimeMillis();
            // Integer division drops the milliseconds, so a gap of 14,999 ms gives 14 and is
            // refused, while 15,000 ms gives 15 and loads.
            long seconds = (newTime - oldTime) / 1000;
            // The saved time is written in both ad callbacks, so the 15-second wait also follows a
            // failed request.
            if (!adLoading && seconds >= 15) {
                adLoading = true;
                // adLoading is set before the call. A skip inside loadNativeAds resets it, and
                // otherwise one of the manager callbacks does.
                loadNativeAds(facebookid);
                MyApp.trackEvent(AnalyticsEvents.FB_ADS_START, null, null);
            } else {
                AppLog.log(" 正在load广告 或者 距离上次load的时间小于15秒 return");
                return;
            }
        } else {
            // 没加载 config，再次请求
            ListController.getInstance().refresh();
        }
    }

    /**
     * Asks Facebook for a batch of native ads for the given placement. Successful ads go into
     * NativeAdCache and trigger a rebuild of the list.
     */
    public void loadNativeAds(final String facebookid) {

        //需要跳过广告时直接返回
        AdGate adGate = AdGate.getInstance();
        // Returns before any request is made. adLoading, set by tryLoadNativeAds, is cleared so a
        // later call can load.
        boolean isSkip = adGate.shouldSkip();
        if (isSkip) {
            adLoading = false;
            return;
        }
        // Instantiate a NativeAdsManager passing the IDs of your placements, and the number
        // of ads you'd like returned
        final NativeAdsManager manager = new NativeAdsManager(AppContext.getContext(), facebookid, AppConfigHolder.config.data.wallpaperConfig.wallpaper_list_request_ad_num);
        manager.setListener(new NativeAdsManager.Listener() {

            @Override
            public void onAdsLoaded() {

                MyApp.trackEvent(AnalyticsEvents.FB_ADS_LOAD_STATUS, "status", 1l);

                MyApp.trackEvent(AnalyticsEvents.FB_ADS_LOADED, null, null);

                // Clearing the flag and saving the time come first, so the next tryLoadNativeAds
                // call sees both the idle state and the new 15-second window.
                adLoading = false;
                AppPrefs.getInstance().saveAdPreLoadTime();

                AppLog.log("qglads onAdsLoaded ok ");

                MyApp.trackEvent(AnalyticsEvents.FB_ADS_FILL, null, null);

                //每次加载一个广告都需要放到cache pool 广告缓存池里面去
                int adCount = manager.getUniqueNativeAdCount();

                // The loop takes getUniqueNativeAdCount ads from the manager, so the number added
                // to the cache is whatever count the manager reports, which may be smaller than
                // the number requested.
                for (int i = 0; i < adCount; i++) {
                    NativeAd nativeAd = manager.nextNativeAd();
                    NativeAdCache.getInstance().addAd(nativeAd);
                }

                // Copied for the same reason as in onFirstAdLoaded: updateWallpapers clears the
                // field before reading its argument.
                ArrayList<WallpaperBean> items = (ArrayList<WallpaperBean>) WallpaperListPage.this.wallpapers.clone();

                updateWallpapers(items);
            }

            @Override
            public void onAdError(AdError adError) {

                // On failure the flag and saved time are updated exactly as on success, so a
                // failed request also waits 15 seconds before retrying.
                adLoading = false;
                AppPrefs.getInstance().saveAdPreLoadTime();

                MyApp.trackEvent(AnalyticsEvents.FB_ADS_LOAD_STATUS, "status", 0l);

                MyApp.trackEvent("Facebook_Load_Fail", null, null);

                // Network, no-fill and too-frequent errors each get their own event. Any other
                // code records only the general failure event.
                if (adError.getErrorCode() == AdError.NETWORK_ERROR_CODE) {
                    //网络错误
                    MyApp.trackEvent("Facebook_Load_Fail_Network_Error", null, null);

                } else if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
                    //广告没有填充
                    MyApp.trackEvent("Facebook_Load_Fail_No_Fill", null, null);

                } else if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {

                    //加载过于频繁
                    MyApp.trackEvent("Facebook_Load_Fail_Load_Too_Frequently", null, null);
                }

                AppLog.log("qglads error=" + adError.getErrorMessage());
            }
        });
        AppLog.log("qglads  开始load广告了");
        // Results arrive later through the listener set above, not as a return value.
        manager.loadAds();
    }

    /**
     * Settings for the first-ad request: placement "paper_list1", ad size of screen width minus 20
     * by 160, with image preloading, auto caching, cover, icon and full screen turned off.
     */
    AdLoader.AdConfig buildFirstAdConfig() {
        Context context = AppContext.getContext();
        AdLoader.AdConfig.AdConfigBuilder builder = new AdLoader.AdConfig.AdConfigBuilder(context, "paper_list1").setPreloadImage(false)
                .setAutoCache(false)
                .setShowCover(false)
                .setShowIcon(false)
                .setFullScreen(false)
                .setAdSize(ScreenUtils.getScreenWidth() - 20, 160);
        return builder.build();
    }

    /**
     * Settings for drawing the cached first ad into a holder's container. The binder maps each ad
     * part to a view id of the R.layout.am card, which is the same layout the first-ad row
     * inflates.
     */
    private AdLoader.AdConfig buildAdViewConfig(ViewGroup adContainer) {
        Context context = AppContext.get();
        int width = ScreenUtils.getScreenWidth();

        AdLoader.AdConfig.AdConfigBuilder builder = new AdLoader.AdConfig.AdConfigBuilder(context, "paper_list1");
        // This chain ends in its own build() call, whose result is not kept. The method returns
        // the result of the second build() call below.
        builder.setApplyToView(true)
                .setAdSize(width - 20, 160)
                .setAdContainer(adContainer)
                .setFullScreen(false).setShowCover(true).setClickable(true).setShowIcon(true).setShowChoices(true).setViewBinder(
                        new AdViewBinder(context)
                                .setLayoutId(R.layout.am)
                                .setIconId(R.id.hb)
                                .setTitleId(R.id.hc)
                                .setSubtitleId(R.id.hd)
                                .setCallToActionId(R.id.he)
                                .setContainerId(R.id.h9)
                                .setMediaId(R.id.ad_image_view)
                                .setBodyId(R.id.hg)
                                .setChoicesId(R.id.hf)
                                .setRatingId(R.id.hh))
                .build();

        return builder.build();
    }

    /**
     * Walks the groups of the "paper_list2" placement in order and, within each group, its sources
     * in order. It returns the placement id of the first source whose network is "facebook" and
     * whose type is "native".
     */
    private String findFacebookPlacementId() {
        Context context = AppContext.get();
        AdLoader instance = AdLoader.getInstance(context);
        AdPlacement paper_list_placement = instance.getPlacement("paper_list2");

        if (paper_list_placement != null) {
            Vector<Vector<AdSourceItem>> paper_list_placement_groups = paper_list_placement.getGroups();
            if (paper_list_placement_groups != null) {
                for (int group_id = 0; group_id < paper_list_placement_groups.size(); group_id++) {
                    Vector<AdSourceItem> sources = paper_list_placement_groups.get(group_id);
                    for (int source_id = 0; source_id < sources.size(); source_id++) {
                        AdSourceItem item = sources.get(source_id);
                        if (item.getNetwork().equals("facebook")) {
                            if (item.getType().equals("native")) {
                                return item.getPlacementId();
                            }
                        }
                    }
                }
            }
        }
        // Returned when the placement is missing, has no groups, or has no Facebook native source.
        // tryLoadNativeAds stops on it.
        return "";
    }

    //更新数据源并按位置插入广告
    private void updateWallpapers(ArrayList<WallpaperBean> wallpapers) {
        // A null or empty list leaves the adapter data and all slot state untouched.
        if (wallpapers == null || wallpapers.size() == 0) {
            return;
        }
        try {
            // this.wallpapers keeps the last wallpaper list so that later ad arrivals can rebuild
            // the grid without fetching again.
            this.wallpapers.clear();
            this.wallpapers.addAll(wallpapers);
            int wallpaper_list_ad_interval = 4;
            // An interval of 0 falls back to 4.
            if (AppConfigHolder.config != null && AppConfigHolder.config.data != null && AppConfigHolder.config.data.wallpaperConfig != null && AppConfigHolder.config.data.wallpaperConfig.wallpaper_list_ad_interval != 0) {
                wallpaper_list_ad_interval = AppConfigHolder.config.data.wallpaperConfig.wallpaper_list_ad_interval;
            }

            // Replaces the field with the cache's current list. Binding later looks ads up in it
            // by slot index.
            this.nativeAds = NativeAdCache.getInstance().getAds();

            // Ad beans in insertion order: the first-ad placeholder, if any, followed by one bean
            // per cached native ad in cache order.
            ArrayList<WallpaperBean> adlist = new ArrayList<>();

            //1.判断最前面是是否添加1个广告(第一个广告)
            hasFirstAd = false;
            // The first ad gets a placeholder bean only. Its content is applied at bind time from
            // NativeAdCache.firstAd.
            if (NativeAdCache.getInstance().firstAd != null) {
                WallpaperBean bean = new WallpaperBean();
                bean.isAD = true;
                bean.isFirstAD = true;
                adlist.add(bean);
                hasFirstAd = true;
            }

            //2.缓存池里的广告都放在ad广告list里面
            for (int pp = 0; pp < nativeAds.size(); pp++) {
                // Copies the display text and image urls out of the native ad, so binding needs
                // only the bean. The NativeAd object itself is looked up again by slot when it is
                // registered.
                WallpaperBean adUI = new WallpaperBean();
                NativeAd nativeAd = nativeAds.get(pp);
                adUI.title = nativeAd.getAdTitle();
                adUI.subTitle = nativeAd.getAdSubtitle();
                // An ad may come without an icon, cover or choices image; its url is then empty.
                adUI.iconUrl = nativeAd.getAdIcon() == null ? "" : nativeAd.getAdIcon().getUrl();
                adUI.bigImageUrl = nativeAd.getAdCoverImage() == null ? "" : nativeAd.getAdCoverImage().getUrl();
                adUI.choicesIconcUrl = nativeAd.getAdChoicesIcon() == null ? "" : nativeAd.getAdChoicesIcon().getUrl();
                adUI.des = nativeAd.getAdCallToAction();
                adUI.isAD = true;
                adlist.add(adUI);
            }

            //界面的数据源(先放入所有壁纸)
            listItems.clear();
            // Wallpapers go in first, and ads are then inserted into this list at their positions.
            for (WallpaperBean item : this.wallpapers) {
                listItems.add(item);
            }

            adPositions.clear();
            //广告的策略: 图片和广告循环排布

            //计算出广告的位置, 之后每隔配置的间隔(默认4个)插入1个广告
            if (hasFirstAd) {
                // With a first ad at index 2, the next ad lands after interval more wallpapers.
                // With an interval of 4 that is 2 + 4 + 1 = 7, followed by 12, 17 and so on.
                adPositions.add(2 + wallpaper_list_ad_interval + 1);
                AppLog.log(" 有第一个广告");
            } else {
                //没有第一个广告
                adPositions.add(2);
                AppLog.log(" 没有第一个广告");
            }
            // Adds 1000 more slots, each interval + 1 after the previous one, so the table holds
            // 1001 positions. Native ads beyond that count are never placed.
            for (int kk = 0; kk < 1000; kk++) {
                adPositions.add(adPositions.get(adPositions.size() - 1) + wallpaper_list_ad_interval + 1);//每隔几个插入1个广告
            }

            //插入第一个广告和广告list   start
            if (adlist.size() > 0) {
                // Inserting shifts later items by one, and the slot values already include that
                // shift. Example with interval 4, 10 wallpapers, a first ad and two native ads:
                // the first ad goes to 2 (size 11), the next ad goes to 7 (size 12), and the last
                // ad is skipped because 12 is not below 12.
                for (int index = 0; index < adlist.size(); index++) {
                    WallpaperBean bean = adlist.get(index);
                    // disIndex is the ad's index among the native ads only, with the first-ad
                    // placeholder not counted. It is the same index used to pick both the slot
                    // here and the NativeAd at bind time.
                    int disIndex = index;
                    if (hasFirstAd) {
                        disIndex = index - 1;
                    }
                    if (bean.isFirstAD) {
                        //在position第3个位置添加第一个广告
                        listItems.add(2, adlist.get(index));
                    } else {
                        //在正常的广告位置添加
                        if (disIndex < adPositions.size() && adPositions.get(disIndex) < listItems.size()) {
                            // Only slots inside the current list are filled. A slot at or beyond
                            // the end drops that ad from this build.
                            listItems.add(adPositions.get(disIndex), bean);
                        }
                    }
                }
            }

            //插入广告结束    end

            ArrayList<WallpaperBean> temp = (ArrayList<WallpaperBean>) listItems.clone();
            // The recorded positions belong to the list being replaced.
            loadedPositions.clear();
            // The adapter gets a copy, so later changes to listItems don't change the rows it is
            // showing. Loaded positions are cleared before this because rows may have moved.
            adapter.setData(temp);

            AppLog.log("qgl facebookad", "addAdData   set adapter 数据源的size=" + temp.size());

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any exception during the rebuild is logged only. The adapter then keeps whatever
            // data it had before.
            AppLog.log("qgl addadView出错了 " + e.getMessage());
        }
    }

    /**
     * Shows the built list. Wallpapers are type 0, the large ad is type 1, the small ad is type 2
     * and the first ad is type 3. All ad types span the full grid row.
     */
    class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The list last passed to setData. It stays null until the first successful rebuild, and
         * getItemCount reports 0 in that state.
         */
        private ArrayList<WallpaperBean> wallpaperList;
        /**
         * One entry per row, built in setData. The whole list is passed to the detail screen when
         * a wallpaper is tapped.
         */
        private ArrayList<PicDetailData> picDetails;

        private WallpaperAdapter() {
        }

        /**
         * Stores the list and builds a matching detail entry for every row, ad rows included. When
         * data is null the old detail list is kept.
         */
        public void setData(ArrayList<WallpaperBean> wallpapers) {
            this.wallpaperList = wallpapers;
            if (wallpaperList != null) {
                picDetails = new ArrayList<>();
                PicDetailData detail;
                for (int i = 0; i < wallpaperList.size(); i++) {
                    detail = new PicDetailData();
                    // A row without wideUrl opens its originUrl and cannot be cropped. A row with
                    // wideUrl opens that url and can be cropped.
                    if (TextUtils.isEmpty(wallpaperList.get(i).wideUrl)) {
                        detail.isCanCrop = false;
                        detail.url = wallpaperList.get(i).originUrl;
                        picDetails.add(detail);
                    } else {
                        detail.isCanCrop = true;
                        detail.url = wallpaperList.get(i).wideUrl;
                        picDetails.add(detail);
                    }
                }
            }
        }

        //广告位交替使用大广告和小广告, 第一个广告单独一种类型
        @Override
        public int getItemViewType(int position) {
            // Non-ad rows fall through with this 0, which is the wallpaper type.
            int typeStatus = 0;
            WallpaperBean wallpaperBean = wallpaperList.get(position);
            if (wallpaperBean.isAD) {
                if (wallpaperBean.isFirstAD) {
                    return 3;
                } else {
                    // 根据循环策略 确定是哪个广告不同的类型
                    for (int i = 0; i < adPositions.size(); i++) {
                        // The ad's slot index decides its size, and the presence of a first ad
                        // flips the pattern. With a first ad, slot 0 (position 7) is small and
                        // slot 1 (position 12) is large. Without one, slot 0 (position 2) is large
                        // and slot 1 (position 7) is small.
                        if (position == adPositions.get(i)) {
                            if (i % 2 == 0) {
                                if (hasFirstAd) {
                                    typeStatus = 2;
                                } else {
                                    typeStatus = 1;
                                }
                            } else {
                                if (hasFirstAd) {
                                    typeStatus = 1;
                                } else {
                                    typeStatus = 2;
                                }
                            }
                            return typeStatus;
                        }
                    }
                    // 不在广告位置上的广告按大广告处理
                    return 1;
                }
            }

            return typeStatus;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            //广告类型的Item在GridLayoutManager中占满一行
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                // Rows of type 1, 2 or 3 take every span, so each ad fills a full row. Wallpaper
                // rows take one of the two spans.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        if (type == 3 || type == 1 || type == 2) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {

            // Clears the views that applyAd put into the container, so a reused first-ad holder
            // does not keep the previous ad's view.
            if (holder instanceof FirstAdHolder) {
                ((FirstAdHolder) holder).adContainer.removeAllViews();
            }

            super.onViewRecycled(holder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;
            // Types 3 and 1 both inflate their own card, R.layout.am and R.layout.al, while type 2
            // uses R.layout.an and anything else is a wallpaper card.
            if (viewType == 3) {
                View adFillerView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.am, parent, false);
                holder = new FirstAdHolder(adFillerView);
            } else if (viewType == 1) {
                View adFillerView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.al, parent, false);
                holder = new NativeAdHolder(adFillerView);
            } else if (viewType == 2) {
                View adFillerView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.an, parent, false);
                holder = new SmallAdHolder(adFillerView);
            } else {
                View convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.b8, parent, false);
                holder = new WallpaperHolder(convertView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderTemp, final int position) {

            if (holderTemp instanceof FirstAdHolder) {
                WallpaperBean wallpaper = wallpaperList.get(position);
                final FirstAdHolder holder = ((FirstAdHolder) holderTemp);

                // The ad is applied only for the placeholder bean, only while NativeAdCache still
                // holds a first ad, and only at position 2, which is where updateWallpapers
                // inserts it.
                if (wallpaper.isFirstAD) {
                    if (NativeAdCache.getInstance().firstAd != null) {
                        if (position == 2) {
                            Context context = AppContext.getContext();
                            AppLog.log("applyAd:" + AdLoader.getAdId(NativeAdCache.getInstance().firstAd));
                            // AdLoader draws the cached first ad into this holder's container
                            // using the view binder from buildAdViewConfig.
                            AdLoader.applyAd(context, AdLoader.getAdId(NativeAdCache.getInstance().firstAd), buildAdViewConfig(holder.adContainer));
                        }
                    }
                }
            } else if (holderTemp instanceof NativeAdHolder) {

                final NativeAdHolder holder = ((NativeAdHolder) holderTemp);

                // Images and texts come from the bean copied in updateWallpapers. The NativeAd
                // object is found separately through the slot loop further down.
                final WallpaperBean wallpaperBean = wallpaperList.get(position);

                //大广告
                try {

                    //有的URL解析出来为空
                    if (!TextUtils.isEmpty(wallpaperBean.bigImageUrl.trim())) {
                        // trim() on a null url throws inside the try, so a missing url is skipped
                        // silently, just like an empty one.
                        Picasso.with(AppContext.get())
                                .load(wallpaperBean.bigImageUrl)
                                .into(holder.coverImage);
                    }
                } catch (Exception e) {
                }

                try {

                    //大广告   AdChoiceIcon
                    AppLog.log(" 大广告的 ad_privacy_view=" + wallpaperBean.choicesIconcUrl);

                    //有的URL解析出来为空
                    if (!TextUtils.isEmpty(wallpaperBean.choicesIconcUrl.trim())) {
                        Picasso.with(AppContext.get())
                                .load(wallpaperBean.choicesIconcUrl)
                                .into(holder.choicesIcon);
                    }
                } catch (Exception e) {
                }

                //图标在后台线程处理后再显示
                // The holder may be bound to another ad before the blur is done.
                holder.iconImage.setTag(wallpaperBean);
                try {

                    //有的URL解析出来为空
                    if (!TextUtils.isEmpty(wallpaperBean.iconUrl.trim())) {
                        // The icon is fetched and blurred on a worker thread. Picasso's get()
                        // blocks, so it must not run on the main thread.
                        ExecutorUtils.execute(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Bitmap source = Picasso.with(AppContext.get()).load(wallpaperBean.iconUrl).get();
                                    final Bitmap blur = ImageUtils.blur(source, ScreenUtils.dpToPx(48), ScreenUtils.dpToPx(4));
                                    // Views may only be touched on the thread that owns them, so
                                    // the result is posted through the handler created with this
                                    // instance.
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // A reference comparison: the icon is set only if this
                                            // holder still shows the same bean it had when the
                                            // task started.
                                            if (holder.iconImage.getTag() == wallpaperBean) {
                                                holder.iconImage.setImageBitmap(blur);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }

                //公共binding
                holder.titleText.setText(wallpaperBean.title);
                holder.subtitleText.setText(wallpaperBean.subTitle);
                holder.actionText.setText(wallpaperBean.des);

                // Finds which ad slot this position is. The same index selects the NativeAd,
                // matching the order in which ads were inserted.
                for (int slot = 0; slot < adPositions.size(); slot++) {
                    if (position == adPositions.get(slot)) {
                        // 检测坑位是否在广告数组范围内
                        if (slot < nativeAds.size()) {
                            NativeAd nativeAd = nativeAds.get(slot);
                            if (nativeAd != null) {
                                // Detaches the ad from any view it was registered with before,
                                // then registers it on this holder's container so clicks on the
                                // card reach the ad.
                                nativeAd.unregisterView();

                                MyApp.trackEvent(AnalyticsEvents.FB_AD_SHOW, null, null);

                                nativeAd.registerViewForInteraction(holder.adContainer);
                                nativeAd.setAdListener(new AdListener() {

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {

                                        AppLog.log("qglclicktracking", "列表页facebook点击");

                                        MyApp.trackEvent(AnalyticsEvents.FB_AD_CLICK, null, null);
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {
                                    }
                                });

                                // Each bind that finds an ad adds it to cachedAds again. The same
                                // NativeAd can therefore appear there more than once.
                                NativeAdCache.getInstance().cachedAds.add(nativeAd);
                            }
                        }
                    }
                }
            } else if (holderTemp instanceof SmallAdHolder) {
                WallpaperBean wallpaperBean = wallpaperList.get(position);
                final SmallAdHolder holder = ((SmallAdHolder) holderTemp);

                try {

                    //小广告   AdChoiceIcon
                    AppLog.log(" 小广告的 ad_privacy_view=" + wallpaperBean.choicesIconcUrl);

                    //有的URL解析出来为空
                    if (!TextUtils.isEmpty(wallpaperBean.choicesIconcUrl.trim())) {
                        Picasso.with(AppContext.get())
                                .load(wallpaperBean.choicesIconcUrl)
                                .into(holder.choicesIcon);
                    }
                } catch (Exception e) {
                }

                //图标使用blurTransform处理
                try {

                    // Unlike the large ad, the small ad's blur runs through blurTransform inside
                    // Picasso's pipeline, and Picasso loads the result into the icon directly.
                    if (!TextUtils.isEmpty(wallpaperBean.iconUrl.trim())) {
                        Picasso.with(AppContext.getContext())
                                .load(wallpaperBean.iconUrl)
                                .transform(blurTransform)
                                .into(holder.iconImage);
                    }

                } catch (Exception e) {
                }
                // 小广告
                // 公共binding
                holder.titleText.setText(wallpaperBean.title);
                holder.subtitleText.setText(wallpaperBean.subTitle);
                holder.actionText.setText(wallpaperBean.des);

                // The slot lookup and registration here match the large-ad branch, with an extra
                // log of the slot index.
                for (int slot = 0; slot < adPositions.size(); slot++) {
                    if (position == adPositions.get(slot)) {
                        // 检测坑位是否在广告数组范围内
                        if (slot < nativeAds.size()) {
                            NativeAd nativeAd = nativeAds.get(slot);
                            if (nativeAd != null) {
                                AppLog.log("adposition=" + slot);
                                nativeAd.unregisterView();

                                MyApp.trackEvent(AnalyticsEvents.FB_AD_SHOW, null, null);

                                nativeAd.registerViewForInteraction(holder.adContainer);
                                nativeAd.setAdListener(new AdListener() {

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                        AppLog.log("qglclicktracking", "列表页facebook点击");
                                        MyApp.trackEvent(AnalyticsEvents.FB_AD_CLICK, null, null);
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {
                                    }
                                });

                                NativeAdCache.getInstance().cachedAds.add(nativeAd);
                            }
                        }
                    }
                }
            } else {
                final WallpaperHolder holder = (WallpaperHolder) holderTemp;
                final WallpaperBean wallpaper = wallpaperList.get(position);
                // The background is set again on every bind, and the spinner is taken from that
                // background.
                holder.loadingImage.setBackgroundResource(R.drawable.bk);
                final AnimationDrawable animation = (AnimationDrawable) holder.loadingImage.getBackground();
                // Returning true consumes every touch on the overlay, so taps don't reach the
                // thumbnail while the overlay is visible.
                holder.lockOverlay.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                // Positions that loaded once in the current list hide the overlay at once. Other
                // positions show it and start its spinner until Picasso reports success.
                if (loadedPositions.contains(position)) {
                    holder.lockOverlay.setVisibility(View.GONE);
                } else {
                    holder.lockOverlay.setVisibility(View.VISIBLE);
                    if (animation != null && !animation.isRunning()) {
                        animation.start();
                    }
                }
                try {
                    // show_date is read in "yyyy.MM.dd" form. %td gives the two-digit day (the 7th
                    // shows as 07) and %tb gives the short English month name. A null or
                    // unparsable date leaves both texts unchanged.
                    SimpleDateFormat originFormat = new SimpleDateFormat("yyyy.MM.dd");
                    Date date = originFormat.parse(wallpaper.show_date);
                    String month = String.format(Locale.ENGLISH, "%tb", date);
                    String day = String.format(Locale.ENGLISH, "%td", date);
                    holder.dayText.setTypeface(typeface);
                    holder.monthText.setTypeface(typeface);
                    holder.dayText.setText(day);
                    holder.monthText.setText(month);
                } catch (Exception e) {

                }
                try {
                    // The callback captures both this holder and this position. If the holder is
                    // rebound before the image finishes, the success still marks the old position
                    // as loaded.
                    Picasso.with(AppContext.getContext()).load(wallpaper.originUrl).into(holder.thumbImage, new Callback() {

                        @Override
                        public void onSuccess() {
                            // contains() is what gets checked, so adding the same position more
                            // than once only grows the list.
                            loadedPositions.add(position);
                            holder.lockOverlay.setVisibility(View.GONE);
                            animation.stop();
                        }

                        @Override
                        public void onError() {
                            AppLog.log(" 加载壁纸错误了 url=" + wallpaper.originUrl);
                        }
                    });
                } catch (Exception e) {
                    AppLog.log(" 加载壁纸异常了 " + e.getMessage());
                }
                holder.thumbImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyApp.trackEvent("wp_daily_click", null, null);
                        Intent intent = new Intent(AppContext.getContext(), PicDetailActivity.class);
                        // The activity is started from the application context, not from an
                        // activity, which requires NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The tapped row's url is chosen the same way setData chooses each detail
                        // url: wideUrl when present, otherwise originUrl.
                        intent.putExtra("currentUrl", TextUtils.isEmpty(wallpaper.wideUrl) ? wallpaper.originUrl : wallpaper.wideUrl);
                        intent.putExtra("data", picDetails);
                        intent.putExtra("isLocal", false);
                        intent.putExtra("isCanCrop", !TextUtils.isEmpty(wallpaper.wideUrl));
                        AppContext.getContext().startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Before the first setData the list is null, and the grid then shows no rows.
            return wallpaperList == null ? 0 : wallpaperList.size();
        }

        /**
         * Holds the views of one wallpaper card: the thumbnail, the day and month labels, and the
         * loading overlay with its spinner image.
         */
        class WallpaperHolder extends RecyclerView.ViewHolder {

            private RelativeLayout lockOverlay;
            private ImageView thumbImage;
            private TextView dayText;
            private TextView monthText;
            private ImageView loadingImage;

            public WallpaperHolder(View itemView) {
                super(itemView);
                thumbImage = (ImageView) itemView.findViewById(R.id.dh);
                dayText = (TextView) itemView.findViewById(R.id.is);
                monthText = (TextView) itemView.findViewById(R.id.it);

                lockOverlay = (RelativeLayout) itemView.findViewById(R.id.g_);

                loadingImage = (ImageView) itemView.findViewById(R.id.d7);
            }
        }


        /**
         * Looks up the same view ids as NativeAdHolder. Binding, however, uses only adContainer,
         * which applyAd fills.
         */
        class FirstAdHolder extends RecyclerView.ViewHolder {

            private ImageView coverImage;
            private ImageView iconImage;
            private TextView titleText;
            private TextView subtitleText;
            private TextView actionText;
            private ImageView choicesIcon;
            private RelativeLayout adContainer;

            public FirstAdHolder(View itemView) {
                super(itemView);
                adContainer = (RelativeLayout) itemView.findViewById(R.id.cg);
                coverImage = (ImageView) itemView.findViewById(R.id.ad_image_view);
                iconImage = (ImageView) itemView.findViewById(R.id.hb);
                titleText = (TextView) itemView.findViewById(R.id.hc);
                subtitleText = (TextView) itemView.findViewById(R.id.hd);
                actionText = (TextView) itemView.findViewById(R.id.he);
                choicesIcon = (ImageView) itemView.findViewById(R.id.hf);
            }
        }

        //大广告原型holder,也就是获取adapter card里面每一个控件的引用
        class NativeAdHolder extends RecyclerView.ViewHolder {

            private ImageView coverImage;
            private ImageView iconImage;
            private TextView titleText;
            private TextView subtitleText;
            private TextView actionText;
            private ImageView choicesIcon;
            private RelativeLayout adContainer;

            /**
             * Every view the large-ad bind writes to is found by id in the R.layout.al card.
             */
            public NativeAdHolder(View itemView) {
                super(itemView);
                adContainer = (RelativeLayout) itemView.findViewById(R.id.cg);
                coverImage = (ImageView) itemView.findViewById(R.id.ad_image_view);
                iconImage = (ImageView) itemView.findViewById(R.id.hb);
                titleText = (TextView) itemView.findViewById(R.id.hc);
                subtitleText = (TextView) itemView.findViewById(R.id.hd);
                actionText = (TextView) itemView.findViewById(R.id.he);
                choicesIcon = (ImageView) itemView.findViewById(R.id.hf);
            }
        }


        //小广告holder
        class SmallAdHolder extends RecyclerView.ViewHolder {

            private ImageView iconImage;
            private TextView titleText;
            private TextView subtitleText;
            private TextView actionText;
            private ImageView choicesIcon;
            private RelativeLayout adContainer;

            /**
             * Like the large-ad holder but without a cover image, matching the R.layout.an card.
             */
            public SmallAdHolder(View itemView) {
                super(itemView);
                adContainer = (RelativeLayout) itemView.findViewById(R.id.cg);
                iconImage = (ImageView) itemView.findViewById(R.id.hb);
                titleText = (TextView) itemView.findViewById(R.id.hc);
                subtitleText = (TextView) itemView.findViewById(R.id.hd);
                actionText = (TextView) itemView.findViewById(R.id.he);
                choicesIcon = (ImageView) itemView.findViewById(R.id.hf);
            }
        }
    }

}
