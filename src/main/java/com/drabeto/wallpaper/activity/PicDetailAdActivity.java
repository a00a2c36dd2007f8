/*
 * Result screen that shows a preview of the wallpaper named in the intent, a native ad, and share
 * and done buttons. onCreate binds views, then listeners, then reads "url", "isLocal" and
 * "isWide". It loads the preview with Picasso, logs a show event tagged with the wide flag and
 * requests the "paper_result" ad into the container. Share reuses the saved or local file, or
 * downloads it first, and then sends it through a FileProvider uri. Back and done both finish.
 */
package com.drabeto.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.base.TransparentBarActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import hd.background.wallpaper.theme.R;

import java.io.File;
import java.util.ArrayList;

import app.model.AdEventListener;
import app.model.AdLoader;
import app.model.AdObject;
import app.model.BitmapHolder;
import app.model.DetailTransformation;
import app.model.LoadingDialog;
import app.model.Logger;
import app.model.NativeAdViewBinder;
import app.model.ScreenUtils;
import app.model.UrlHasher;
import app.model.ViewUtils;
import app.model.WallpaperFetcher;

public class PicDetailAdActivity extends TransparentBarActivity {
    private ImageView backButton;
    private ImageView previewImage;
    private RelativeLayout previewLayout;
    private LinearLayout shareLayout;
    private LinearLayout doneLayout;
    private String currentUrl;
    private boolean isLocal;
    private boolean isWide;
    private Handler handler = new Handler();
    /**
     * Picasso keeps only a weak reference to a Target, so holding this one in a field keeps it
     * alive while a load is pending. When used, a loaded bitmap goes into BitmapHolder.bitmap.
     * Failure and prepare only log.
     */
    Target bitmapTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Logger.debug(" 详情页  onBitmapLoaded");
            BitmapHolder.bitmap = bitmap;
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            Logger.debug(" 详情页  onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            Logger.debug(" 详情页  onPrepareLoad");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        findViews();
        setListeners();
        // Runs last because it needs previewImage and the ad container, which findViews and
        // setContentView provide.
        loadIntentData();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            currentUrl = intent.getStringExtra("url");
            isLocal = intent.getBooleanExtra("isLocal", false);
            if (isLocal) {
                // The "file:" prefix makes Picasso read a local path as a file uri. For example,
                // "/sdcard/a.png" becomes "file:/sdcard/a.png".
                Picasso.with(this).load("file:" + currentUrl).transform(new DetailTransformation()).into(previewImage);
            } else {
                Picasso.with(this).load(currentUrl).transform(new DetailTransformation()).into(previewImage);
            }
            isWide = intent.getBooleanExtra("isWide", false);
            // Logs status 1 when the intent marks the wallpaper as wide, and 0 otherwise,
            // including when the extra is absent.
            MyApp.trackEvent("wp_set_success_show", "status", isWide ? 1L : 0L);//埋点
            loadAd();
        }
    }

    // 加载结果页广告
    private void loadAd() {
        // The loaded ad is handed to AdLoader to show in this activity. A failure is only logged,
        // so the container stays as laid out.
        AdLoader.getInstance(this).loadAd(this, buildAdConfig(), new AdEventListener<AdObject>() {
            @Override
            public void onLoaded(AdObject ad) {
                AdLoader.getInstance(PicDetailAdActivity.this).showAd(ad, PicDetailAdActivity.this);
                Logger.debug(" picdetail ad onLoaded  ");
            }

            @Override
            public void onFailed(AdObject ad, int code, String msg, Object from) {
                super.onFailed(ad, code, msg, from);
                Logger.debug(" picdetail ad onfailed  code=" + code + " msg=" + msg);
            }
        });
    }

    /**
     * The request asks for a full-screen-wide slot, 250 high, placed in container dq. The view
     * binder maps each native ad field (title, text, call to action, icon, media, image,
     * AdChoices, rating, sponsored label) to a view id in layout ds.
     */
    private AdLoader.AdConfig buildAdConfig() {
        Context applicationContext = getApplicationContext();
        int screenWidth = ScreenUtils.getScreenWidth();
        ViewGroup adContainer = (ViewGroup) findViewById(R.id.dq);
        return new AdLoader.AdConfig.AdConfigBuilder(applicationContext, "paper_result")
                .setAdSize(screenWidth, 250)
                .setAdContainer(adContainer)
                .setViewBinder(new NativeAdViewBinder(applicationContext)
                        .setLayoutId(R.layout.ds)
                        .setTitleId(R.id.hb)
                        .setTextId(R.id.hc)
                        .setCallToActionId(R.id.hd)
                        .setIconId(R.id.he)
                        .setMediaId(R.id.h9)
                        .setImageId(R.id.ad_image_view)
                        .setAdChoicesId(R.id.hg)
                        .setRatingId(R.id.hf)
                        .setSponsoredId(R.id.hh))
                .build();
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.d3);
        previewImage = (ImageView) findViewById(R.id.dh);
        previewLayout = (RelativeLayout) findViewById(R.id.di);
        shareLayout = (LinearLayout) findViewById(R.id.dn);
        doneLayout = (LinearLayout) findViewById(R.id.dp);
        ViewUtils.clear(previewImage);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //分享
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("wp_detail_share_click", null, null);//埋点 用户点击分享
                prepareAndShare();
            }
        });
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //如果已经下载 则直接 share 如果未下载 则先下载了再share
    private void prepareAndShare() {
        // A download is needed only when the wallpaper is neither local nor already saved. The
        // dialog covers the wait, and sharing follows only on success.
        if (!WallpaperFetcher.getInstance().isWallpaperSaved(currentUrl) && !isLocal) {
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            WallpaperFetcher.getInstance().downloadWallpaper(currentUrl, new WallpaperFetcher.DownloadListener() {
                @Override
                public void onResult(final boolean success) {
                    PicDetailAdActivity.this.handler.post(new Runnable() {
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
        } else {
            shareImages();
        }
    }

    //图像分享
    private void shareImages() {
        // Same path rule as on the detail screen: a saved remote wallpaper is the url hash plus
        // ".png" in the wallpaper directory, and a local one uses its own path.
        String fullPath = WallpaperFetcher.getInstance().getWallpaperDir() + "/" + UrlHasher.hash(currentUrl) + ".png";
        String fileName = isLocal ? currentUrl : fullPath;
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        imageUris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(fileName)));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);//发送多个
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "Share images to.."));
    }

}
