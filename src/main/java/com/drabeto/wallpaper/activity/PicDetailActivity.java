/*
 * Shows a swipeable full-screen pager of the wallpapers passed in the launching intent, opens on
 * the entry whose url equals the "currentUrl" extra, and offers download, share and crop for
 * whichever page is selected. onPageSelected rewrites currentUrl and isCanCrop, and every
 * bottom-bar action reads those two fields, so the actions always follow the visible page. Each
 * instantiated page's PicDetail sits in the details map keyed by position: a press stops every
 * animator, and a settled scroll or a short tap restarts one. Download results are posted through
 * a Handler before the UI is touched, and onDestroy clears the map and loads an exit ad.
 */
package com.drabeto.wallpaper.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.base.BaseActivity;
import com.drabeto.wallpaper.bean.PicDetail;
import com.drabeto.wallpaper.bean.PicDetailData;

import hd.background.wallpaper.theme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.model.AdEventListener;
import app.model.AdLoader;
import app.model.AdObject;
import app.model.AppContext;
import app.model.BitmapHolder;
import app.model.LoadingDialog;
import app.model.Logger;
import app.model.NetworkChecker;
import app.model.ScreenUtils;
import app.model.UrlHasher;
import app.model.ViewUtils;
import app.model.WallpaperFetcher;

public class PicDetailActivity extends BaseActivity {

    private ViewPager viewPager;
    private DetailPagerAdapter adapter;
    private LinearLayout bottomBar;
    private ImageView bottomImage;
    private RelativeLayout downloadLayout, shareLayout, cropLayout;
    private ImageView backButton;

    /**
     * Raw screen coordinates of the last ACTION_DOWN and ACTION_UP, compared in the touch listener
     * to tell a tap from a swipe.
     */
    private float downX, downY, upX, upY;
    /**
     * Url of the selected page: first taken from the intent, then replaced by onPageSelected.
     * Download, share and crop all act on it.
     */
    private String currentUrl;
    private ArrayList<PicDetailData> picDetails;
    /**
     * One flag for the whole list. When true, each url is a local file path: pages load it as
     * local, download does nothing, and sharing uses the path directly.
     */
    private boolean isLocal;
    /**
     * Starts as the intent's value and is then taken per page from PicDetailData.isCanCrop in
     * onPageSelected.
     */
    private boolean isCanCrop;
    /**
     * Created with the activity, so it is bound to the thread that built it. Download callbacks
     * post to it before touching dialogs or starting activities.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//4.1以下手动全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.af);
        // findViews must run before loadIntentData, because loadIntentData uses the adapter and
        // viewPager that findViews creates.
        findViews();
        setListeners();
        loadIntentData();
        MyApp.trackEvent("wp_detail_show",null,null);//埋点
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewUtils.refresh(viewPager);

     }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first intent, and loadIntentData
        // would reload the old list.
        setIntent(intent);
        loadIntentData();
    }
    //刷新页面
    private void loadIntentData() {
        // Finishes the activity when there is no intent or the "data" list is null or empty, so an
        // empty pager is never shown.
        Intent intent = getIntent();
        if (intent != null) {
            currentUrl = intent.getStringExtra("currentUrl");
            picDetails = (ArrayList<PicDetailData>) intent.getSerializableExtra("data");
            isLocal = intent.getBooleanExtra("isLocal", false);
            isCanCrop = intent.getBooleanExtra("isCanCrop", false);
            Logger.debug("  PicDetailActivity getdata  currentUrl=" + currentUrl + "  isLocal=" + isLocal+ "  isCanCrop=" + isCanCrop);
            if (picDetails != null && picDetails.size() != 0) {
                adapter.setItems(picDetails);
                // Because getItemPosition returns POSITION_NONE, this call drops and rebuilds
                // every page for the new list.
                adapter.notifyDataSetChanged();//数据源改变 则调用
                // Example: for three items where item 2 matches currentUrl, the pager moves to 2
                // and onPageSelected(2) stores the same url again. If the match is the item
                // already shown, onPageSelected does not fire, so the intent's isCanCrop stays in
                // force. If nothing matches, the pager stays where it was.
                for (int i = 0; i < picDetails.size(); i++) {//遍历  显示当前页面 index
                    if (currentUrl.equals(picDetails.get(i).url)) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the PicDetail references for all pages before the exit ad is requested.
        details.clear();
        showBackAd();//显示退出广告
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.e2);
        // The view with id qe inside each page moves at half the swipe speed; see
        // ParallaxPageTransformer.
        viewPager.setPageTransformer(false, new ParallaxPageTransformer(R.id.qe));//视差背景  当左右滑动时候 视图跟着移动 产生一定的视差
        adapter = new DetailPagerAdapter();
        viewPager.setAdapter(adapter);

        //控制顶部导航
        backButton = (ImageView) findViewById(R.id.d3);

        //控制底部导航
        downloadLayout = (RelativeLayout) findViewById(R.id.gi);
        shareLayout = (RelativeLayout) findViewById(R.id.gj);
        cropLayout = (RelativeLayout) findViewById(R.id.gk);
        bottomBar = (LinearLayout) findViewById(R.id.fl);
        bottomImage = (ImageView) findViewById(R.id.gm);
        // Refreshed when the share loading dialog is dismissed.
        adContainer = (RelativeLayout) findViewById(R.id.cg);


    }

    private RelativeLayout adContainer;
    private void setListeners() {
        //返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //底部作用：下载 分享 裁减
        //设置详情大图的本地or在线壁纸 下载。 如果是本地大图 则不给下
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing for local wallpapers, since they are already files on the
                // device.
                if (!isLocal) {
                    MyApp.trackEvent("wp_detail_download_click", null, null);//埋点详情大图。 下载
                    if (WallpaperFetcher.getInstance().isWallpaperSaved(currentUrl)) {//如果已经下载 toast提示
                        Toast.makeText(AppContext.get(), AppContext.get().getString(R.string.as), Toast.LENGTH_SHORT).show();
                    } else {//没有下载
                        // The dialog stays up until downloadWallpaper reports back. On failure it
                        // just closes, with no message. On success DownLoadResultAdActivity opens
                        // with the url and the crop flag.
                        final LoadingDialog loadingDialog = new LoadingDialog(PicDetailActivity.this);
                        loadingDialog.show();
                        WallpaperFetcher.getInstance().downloadWallpaper(currentUrl, new WallpaperFetcher.DownloadListener() {
                            @Override
                            public void onResult(final boolean success) {
                                PicDetailActivity.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        if (success) {//下载成功 跳转下载成功
                                            Intent intent = new Intent(PicDetailActivity.this, DownLoadResultAdActivity.class);
                                            intent.putExtra("url", currentUrl);
                                            intent.putExtra("isCanCrop", isCanCrop);
                                            PicDetailActivity.this.startActivity(intent);
                                        }
                                    }
                                });
                            }
                        });

                    }
                }
            }
        });
        //底部作用：下载 分享 裁减
        //分享
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("wp_detail_share_click",null,null);//埋点 用户点击详情页中的分享
                prepareAndShare();
            }
        });

        //底部作用：下载 分享 裁减
        //裁减
        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果可以裁剪 进入裁剪界面
                if(isCanCrop) {
                    Logger.debug(" 可以裁剪  跳裁剪界面");
                    Intent intent = new Intent(PicDetailActivity.this, CropActivity.class);
                    intent.putExtra("url", currentUrl);
                    intent.putExtra("isLocal", isLocal);
                    PicDetailActivity.this.startActivity(intent);
                }
                else {
                    NetworkChecker.setLocal(isLocal);
                    NetworkChecker.setSource(0);
                    NetworkChecker.setUrl(currentUrl);
                    BitmapHolder.bitmap = null;
                    if(!NetworkChecker.isOurWallpaper()) {
                        Logger.debug("  当前壁纸不是我们app的 ");
                        NetworkChecker.requestWallpaper();
                    }
                    else{//当前壁纸是我们app的 跳结果页
                        Logger.debug("  当前壁纸是我们app的 跳结果页");
                        Intent intent = new Intent(PicDetailActivity.this, PicDetailAdActivity.class);
                        intent.putExtra("url", currentUrl);
                        intent.putExtra("isLocal", isLocal);
                        PicDetailActivity.this.startActivity(intent);
                    }


                }
            }
        });




        //点击时 显示或隐藏顶部导航与底部导航
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // Any press on the pager stops the animator of every instantiated page.
                    // onPageScrolled restarts one once a page settles; after a tap, ACTION_UP does.
                    Iterator iterator = details.keySet().iterator();
                    while (iterator.hasNext()) {
                        int index = (Integer) iterator.next();
                        PicDetail picDetail = details.get(index);
                        picDetail.stopAnimator();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = event.getRawX();
                    upY = event.getRawY();
                    //如果滑动距离短  则判断为触摸事件
                    if (Math.abs(downX - upX) < ScreenUtils.dpToPx(5.0f) && Math.abs(downY - upY) < ScreenUtils.dpToPx(5.0f)) {
                        // The back button's visibility drives the toggle, and the bottom bar
                        // follows it. bottomImage is set GONE in both branches.
                        if (backButton.getVisibility() == View.VISIBLE) {
                            backButton.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                            bottomImage.setVisibility(View.GONE);
                        } else {
                            backButton.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.VISIBLE);
                            bottomImage.setVisibility(View.GONE);
                        }
                        // No page scroll follows a tap, so the page's animator is started here.
                        details.get(viewPager.getCurrentItem()).startAnimator();
                    }
                }

                // Returning false leaves the event to ViewPager, so swipes keep working after
                // these checks.
                return false;
            }
        });
        //滑动切換  重新获取currentUrl 和其对应的是否可以cropp标识。并把index对应的视图加入显示控制
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Zero offset pixels means the pager has settled exactly on the page at position,
                // so that page's animator starts.
                if (positionOffsetPixels == 0) {
                    PicDetail picDetail = details.get(position);
                    picDetail.startAnimator();
                    Logger.debug("PicDetailActivity onPageScrolled  " + position);
                }
            }
            @Override
            public void onPageSelected(int position) {
                //滑动切換  重新获取currentUrl 和其对应的是否可以cropp标识
                currentUrl = picDetails.get(position).url;
                isCanCrop = picDetails.get(position).isCanCrop;
                Logger.debug("PicDetailActivity onPageSelected  " + position + " currentUrl=" + currentUrl + "  isCanCrop=" + isCanCrop);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //prepare and share 准备后才可以share
    private void prepareAndShare() {
        //如果已经下载 则直接 share 如果未下载 则先下载了再share
        // 判断文件存不存在
        if (WallpaperFetcher.getInstance().isWallpaperSaved(currentUrl) || isLocal) {
            shareImages();
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.setDismissListener(new LoadingDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    // Refreshes the ad container once the loading dialog closes, whether or not
                    // the download succeeded.
                    ViewUtils.refresh(adContainer);
                }
            });
            loadingDialog.show();
            WallpaperFetcher.getInstance().downloadWallpaper(currentUrl, new WallpaperFetcher.DownloadListener() {
                @Override
                public void onResult(final boolean success) {
                    PicDetailActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            if (success) {
                                shareImages();
                            }
                        }
                    });
                }
            });
        }
    }

    //图像分享
    private void shareImages() {
        // A remote wallpaper is shared from its saved file, named by the url hash plus ".png"
        // inside the wallpaper directory. A local one is shared from its own path.
        // FileProvider.getUriForFile needs the authority packageName + ".fileprovider" to match a
        // provider declared in the manifest, and it throws IllegalArgumentException when the file
        // lies outside that provider's configured paths.
        String hash = UrlHasher.hash(currentUrl);
        String fullPath = WallpaperFetcher.getInstance().getWallpaperDir() + "/" + hash + ".png";
        String fileName = isLocal ? currentUrl : fullPath;
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        imageUris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(fileName)));

        Intent shareIntent = new Intent();
        // ACTION_SEND_MULTIPLE is used even though the list holds a single uri.
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);//发送多个
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "Share images to.."));
    }




    /**
     * Builds a new PicDetail view for each page ViewPager asks for and records it in details under
     * its position, so the touch and scroll listeners can reach its animator.
     */
    class DetailPagerAdapter extends PagerAdapter {

        private ArrayList<PicDetailData> items;

        public void setItems(ArrayList<PicDetailData> items) {
            this.items = items;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // Removes the map entry by position, so a page that is instantiated again gets a new
            // PicDetail.
            details.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PicDetail detail = new PicDetail();
            View view = detail.getView(items.get(position).url, isLocal);
            container.addView(view);
            // When an entry for this position already exists it is kept, and the new PicDetail is
            // not stored.
            if (!details.containsKey(position)) {
                details.put(position, detail);
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // A new list from onNewIntent replaces every page.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Reports zero pages until loadIntentData has called setItems.
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * Position to PicDetail for every page currently instantiated. It is filled and emptied by
     * DetailPagerAdapter, read by the touch and page-change listeners, and cleared in onDestroy.
     */
    private HashMap<Integer, PicDetail> details = new HashMap<Integer, PicDetail>();

    /**
     * Shifts one child view of each page against the swipe direction to produce parallax.
     */
    public class ParallaxPageTransformer implements ViewPager.PageTransformer {

        /**
         * 0.5 moves the child at half the page's swipe distance.
         */
        private float offsetRatio = 0.5f;
        private final int viewId;

        /**
         * @param viewId      The View id.
         */
        public ParallaxPageTransformer(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void transformPage(View page, float position) {
            // try to find and cache the View on the page
            View decendant = (View) page.getTag();
            if (decendant == null) {
                decendant = page.findViewById(viewId);
                page.setTag(decendant);
            }
            // Only pages in (-1, 1), the range on screen during a swipe, are moved. Example: at
            // position 0.4 with a child 1000 px wide, translationX is -0.4 × 1000 × 0.5 = -200.
            // Pages outside that range keep their last translation.
            if (decendant != null && position > -1 && position < 1) {
                decendant.setTranslationX( -position * decendant.getWidth() * offsetRatio);



            }
        }
    }







    // 显示退出广告
    private void showBackAd() {

        // Requests the "back_int" ad with a config whose refresh and logging options are all off.
        // Once it loads, it is shown with a default config built for the same name.
        AdLoader.getInstance(this).loadAd(this, buildBackAdConfig("back_int"), new AdEventListener<AdObject>() {
            @Override
            public void onLoaded(AdObject ad) {
                AdLoader.getInstance(PicDetailActivity.this);
                AdLoader.showAd(PicDetailActivity.this, ad, buildAdConfig("back_int"));
                Logger.debug(" 详情页返回  onLoaded");
            }
            @Override
            public void onFailed(AdObject ad, int code, String msg, Object from) {
                super.onFailed(ad, code, msg, from);
                Logger.debug(" 详情页返回  onFailed code="+ code +" msg="+ msg);
            }
        });
    }

    /**
     * Builder for the exit-ad request, with the four refresh and logging options switched off.
     */
    AdLoader.AdConfig buildBackAdConfig (String logicName) {
        return new AdLoader.AdConfig.AdConfigBuilder(this, logicName)
                .setRefreshOnLoad(false)
                .setLogEnabled(false)
                .setRefreshOnClick(false)
                .setRefreshOnReport(false)
                .build();
    }

    /**
     * Default config for the given ad name, used when showing the loaded exit ad.
     */
    AdLoader.AdConfig buildAdConfig (String logicName) {
        return new AdLoader.AdConfig.AdConfigBuilder(this, logicName).build();

    }

}
