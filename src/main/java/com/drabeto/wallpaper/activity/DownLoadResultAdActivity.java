/*
 * Shows the result screen after a wallpaper download, with a Picasso preview of the image whose
 * URL comes in the launching intent, a native ad placed into a container, and buttons to close,
 * share or apply. onCreate binds views and wires listeners before reading the intent, so the click
 * handlers read imageUrl and canCrop only when clicked. Sharing reuses the file WallpaperFetcher
 * saved, downloading it first behind a loading dialog when it is missing. The apply button sends
 * the URL to CropActivity, to PicDetailAdActivity or to a wallpaper request, depending on canCrop
 * and NetworkChecker.
 */
package com.drabeto.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.base.TransparentBarActivity;
import com.squareup.picasso.Picasso;

import hd.background.wallpaper.theme.R;

import java.io.File;
import java.util.ArrayList;

import app.model.AdEventListener;
import app.model.AdLoader;
import app.model.AdObject;
import app.model.AdViewBinder;
import app.model.BitmapHolder;
import app.model.LoadingDialog;
import app.model.Logger;
import app.model.NetworkChecker;
import app.model.ScreenUtils;
import app.model.UrlHasher;
import app.model.ViewUtils;
import app.model.WallpaperFetcher;

public class DownLoadResultAdActivity extends TransparentBarActivity {
    private ImageView backButton;
    private LinearLayout closeLayout;
    private LinearLayout shareLayout;
    private ImageView previewImage;
    private String imageUrl;
    private boolean canCrop;
    private LinearLayout actionLayout;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; downloadAndShare uses it to bring download results back onto the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);
        initViews();
        initListeners();
        loadIntentData();
        MyApp.trackEvent("wp_download_success_show", null, null);
    }


    /**
     * Reads the extras "url" and "isCanCrop" (false when absent), starts the preview load and
     * requests the ad. A null intent finishes the activity without loading anything.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            imageUrl = intent.getStringExtra("url");
            canCrop = intent.getBooleanExtra("isCanCrop", false);
            Picasso.with(this).load(imageUrl).into(previewImage);
            loadAd();
        }
    }

    /**
     * Requests the "paper_down" ad built by createAdRequest. On success the loader is asked to
     * show the returned object in this activity. On failure only the code and message are logged,
     * and the screen stays without an ad.
     */
    private void loadAd() {
        AdLoader.getInstance(this).loadAd(DownLoadResultAdActivity.this, createAdRequest(), new AdEventListener<AdObject>() {
            @Override
            public void onLoaded(AdObject adObject) {
                AdLoader.getInstance(DownLoadResultAdActivity.this).showAd(adObject, DownLoadResultAdActivity.this);
                Logger.w(" picdetail ad onLoaded  ");
            }

            @Override
            public void onFailed(AdObject adObject, int code, String msg, Object rawAdObject) {
                super.onFailed(adObject, code, msg, rawAdObject);
                Logger.w(" picdetail ad onfailed  code=" + code + " msg=" + msg);
            }

        });

    }

    /**
     * Asks for an ad as wide as the screen in dp and 250 high, rendered into container dq with
     * layout ds. The view binder maps each ad field to a view id inside that layout.
     */
    private AdLoader.AdConfig createAdRequest() {
        Context context = getApplicationContext();
        int width = ScreenUtils.getScreenWidthDp();
        int height = 250;
        ViewGroup adContainer = (ViewGroup) findViewById(R.id.dq);
        AdLoader.AdConfig adConfig = new AdLoader.AdConfig.AdConfigBuilder(context, "paper_down").setAdSize(width, height).setAdContainer(adContainer)
                .setViewBinder(new AdViewBinder(context)
                        .setLayoutId(R.layout.ds)
                        .setTitleId(R.id.hb)
                        .setBodyId(R.id.hc)
                        .setIconId(R.id.hd)
                        .setCoverId(R.id.he)
                        .setCallToActionId(R.id.h9)
                        .setMediaId(R.id.ad_image_view)
                        .setChoicesId(R.id.hg)
                        .setAdvertiserId(R.id.hf)
                        .setPriceId(R.id.hh)
                ).build();
        return adConfig;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.d3);
        previewImage = (ImageView) findViewById(R.id.dh);
        shareLayout = (LinearLayout) findViewById(R.id.dn);
        actionLayout = (LinearLayout) findViewById(R.id.dm);
        closeLayout = (LinearLayout) findViewById(R.id.dp);
        ViewUtils.clear(previewImage);
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("wp_detail_share_click", null, null);
                downloadAndShare();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canCrop comes from the launching intent. When it is set, the remote URL goes to
                // CropActivity with isLocal false, and this screen stays on the back stack.
                if (canCrop) {
                    Logger.w(" 可以裁剪  跳裁剪界面");
                    Intent intent = new Intent(DownLoadResultAdActivity.this, CropActivity.class);
                    intent.putExtra("url", imageUrl);
                    intent.putExtra("isLocal", false);
                    startActivity(intent);
                } else {
                    // NetworkChecker is disabled, set to index 0 and given this URL, and the
                    // shared BitmapHolder.bitmap is reset to null, all before the branch below
                    // asks isOurWallpaper.
                    NetworkChecker.setEnabled(false);
                    NetworkChecker.setIndex(0);
                    NetworkChecker.setUrl(imageUrl);
                    BitmapHolder.bitmap = null;
                    // PicDetailAdActivity opens only when the current wallpaper belongs to this
                    // app. Any other wallpaper is left to NetworkChecker.requestWallpaper.
                    if (!NetworkChecker.isOurWallpaper()) {
                        Logger.w("  当前壁纸不是我们app的 ");
                        NetworkChecker.requestWallpaper();
                    } else {
                        Logger.w("  当前壁纸是我们app的 跳结果页");
                        Intent intent = new Intent(DownLoadResultAdActivity.this, PicDetailAdActivity.class);
                        intent.putExtra("url", imageUrl);
                        intent.putExtra("isLocal", false);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Shares at once when WallpaperFetcher already holds the file for imageUrl. Otherwise it shows
     * a loading dialog and downloads the file, then dismisses the dialog and shares only on
     * success. A failed download just closes the dialog, with no message.
     */
    private void downloadAndShare() {
        if (WallpaperFetcher.getInstance().isWallpaperSaved(imageUrl)) {
            shareImage();
        } else {
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.show();

            WallpaperFetcher.getInstance().downloadWallpaper(imageUrl, new WallpaperFetcher.DownloadListener() {
                @Override
                public void onResult(final boolean success) {
                    // Posting keeps the dialog dismissal and the chooser launch on the main
                    // thread, whatever thread the download listener is called on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (success) {
                                shareImage();
                            }
                        }
                    });
                }
            });
        }
    }

    private void shareImage() {
        // This path must match where WallpaperFetcher saves the file: its directory, then
        // UrlHasher.hash(imageUrl), then ".png". Other apps read it through the app's FileProvider.
        String absolutePath = WallpaperFetcher.getInstance().getWallpaperDir() + "/" + UrlHasher.hash(imageUrl) + ".png";
        // A one-element list is sent with ACTION_SEND_MULTIPLE and EXTRA_STREAM. Receivers get a
        // content URI from FileProvider under the authority of the package name plus
        // ".fileprovider", which has to match a provider the app declares.
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        imageUris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(absolutePath)));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "Share images to.."));
    }
}
