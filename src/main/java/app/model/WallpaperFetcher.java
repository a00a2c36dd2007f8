/*
 * Fetches wallpaper lists, category and popular pages, and a daily wallpaper from an HTTP API, and
 * downloads single images into storage and the media gallery. Each load method checks the network
 * and a per-kind busy flag, then moves to an executor and enqueues an OkHttp call. Parsed items go
 * into WallpaperCache, and list results reach one Handler, which calls the matching listener and
 * clears the busy flag. isLoadNew resets the page to 1 and empties the cached list first. The
 * daily flow instead stores its URL in NetworkChecker and loads the bitmap with Picasso into
 * BitmapHolder.
 */
package app.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drabeto.wallpaper.bean.Category;
import com.drabeto.wallpaper.bean.EveryDayBean;
import com.drabeto.wallpaper.bean.Popular;
import com.drabeto.wallpaper.bean.WallpaperBean;
import com.drabeto.wallpaper.bean.WallpaperResponse;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WallpaperFetcher {
    private static Object instanceLock = new Object();
    private static WallpaperFetcher instance;

    /**
     * Double-checked lazy creation: the lock is taken only while instance is still null.
     */
    public static WallpaperFetcher getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new WallpaperFetcher();
                }
            }
        }
        return instance;
    }

    private WallpaperFetcher() {

    }

    /**
     * One shared client serves every request. A connect may wait up to 100 seconds and a read or
     * write up to 60 before the call fails into onFailure.
     */
    private static final OkHttpClient httpClient = new OkHttpClient().newBuilder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private WallpaperListener wallpaperListener;

    public interface WallpaperListener {
        void onResult(boolean success);
    }

    private PopularListener popularListener;

    public interface PopularListener {
        void onResult(boolean success);
    }

    private CategoryListener categoryListener;

    public interface CategoryListener {
        void onResult(boolean success);
    }

    // 定义一个成员变量，锁控制器
    private boolean wallpaperLoading;
    /**
     * These busy flags are set on the calling thread. They are cleared in handleMessage, or for
     * dailyLoading in the OkHttp callback, so a second load of the same kind returns early until
     * the first one finishes.
     */
    private boolean categoryLoading;
    private boolean popularLoading;
    private boolean dailyLoading = false;

    // what: 0 = wallpapers, 1 = category, 2 = popular; obj carries the success flag
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that built this fetcher, so
        // listeners get their results on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The listener runs before the busy flag clears, so a listener that calls the same
            // load again is turned away as still loading.
            if (msg.what == 0) {
                boolean success = (boolean) msg.obj;
                if (wallpaperListener != null) {
                    wallpaperListener.onResult(success);
                }
                wallpaperLoading = false;
            }
            if (msg.what == 1) {
                boolean success = (boolean) msg.obj;
                if (categoryListener != null) {
                    categoryListener.onResult(success);
                }
                categoryLoading = false;
            }
            if (msg.what == 2) {
                boolean success = (boolean) msg.obj;
                if (popularListener != null) {
                    popularListener.onResult(success);
                }
                popularLoading = false;
            }

        }
    };
    /**
     * Picasso holds a Target only weakly, so this field keeps a strong reference for the life of
     * the fetcher. A loaded bitmap goes into BitmapHolder.bitmap; a failure leaves it null after
     * the reset in loadDailyWallpaper.
     */
    Target bitmapTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            AppLog.d(" 每日壁纸回来之后 onBitmapLoaded");
            BitmapHolder.bitmap = bitmap;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            AppLog.d(" 每日壁纸回来之后 onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            AppLog.d(" 每日壁纸回来之后 onPrepareLoad");
        }
    };

    /**
     * Requests the descriptor for today's date, formatted yyyyMMdd in the device time zone. On ret
     * 0 with a non-empty URL, it clears the old bitmap, records the URL in NetworkChecker with
     * index 0 and not-loaded state, saves today's date in AppPrefs and starts the Picasso load.
     * There is no listener, so callers learn the result only through BitmapHolder and
     * NetworkChecker.
     */
    public void loadDailyWallpaper() {

        if (!NetworkChecker.isNetworkAvailable()) {
            AppLog.d(" 没有网 return");
            return;
        }
        // This check-and-set is the only guard against overlapping calls; both callbacks clear
        // dailyLoading, so a failed or finished call lets the next one through.
        if (dailyLoading) {
            AppLog.d(" 正在请求中 return");
            return;
        } else {
            dailyLoading = true;
        }
        // The executor only builds and enqueues the request; OkHttp then runs the callbacks on its
        // own dispatcher threads.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://api.wallpaper.example/app-lock/action/wallpaper/day/%s",
                        new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()));

                Request request = new Request.Builder()
                        .url(url)
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        AppLog.d("fetch", "请求每日壁纸失败啦  " + e.getMessage());
                        dailyLoading = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        AppLog.d("fetch", "请求每日壁纸返回的code=" + response.code());
                        if (response.code() == 200) {
                            try {
                                String string = response.body().string();
                                AppLog.d("fetch", "服务器返回的每日壁纸数据：" + string);
                                EveryDayBean bean = new Gson().fromJson(string, EveryDayBean.class);
                                // ret 0 marks success. Any other value, or a parse error caught
                                // below, leaves the previous daily state untouched.
                                if (bean.ret == 0) {
                                    final String url = bean.wallPaperUrl;
                                    if (!TextUtils.isEmpty(url)) {
                                        // Cleared first, so BitmapHolder.bitmap stays null until
                                        // Picasso delivers the new image, and stays null if that
                                        // load fails.
                                        BitmapHolder.bitmap = null;
                                        NetworkChecker.setDailyLoaded(false);
                                        NetworkChecker.setDailyUrl(url);
                                        NetworkChecker.setDailyIndex(0);
                                        AppPrefs.getInstance().saveEveryDayBgDate();
                                        // Picasso's into(Target) must be called on the main
                                        // thread, so the load is posted to the handler's thread
                                        // instead of running on this callback thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Picasso.with(AppContext.getContext()).load(url).into(bitmapTarget);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                AppLog.d("fetch", "每日壁纸数据解析失败  " + e.getMessage());
                            }
                        }
                        // Runs on every path, including non-200 codes; dailyLoading clears only
                        // after the response is closed.
                        response.close();
                        dailyLoading = false;
                    }
                });
            }
        });
    }


    public void setWallpaperListener(WallpaperListener wallpaperListener) {
        this.wallpaperListener = wallpaperListener;
    }


    public void setPopularListener(PopularListener popularListener) {
        this.popularListener = popularListener;
    }

    /**
     * Fetches the next popular page of 10 items; isLoadNew restarts at page 1 and empties the
     * cached populars before the request. For example, after pages 1 and 2 return data,
     * popularPage is 3, and an empty page leaves it at 3, so the next call asks for the same page
     * again.
     */
    public void loadPopular(boolean isLoadNew) {
        if (!NetworkChecker.isNetworkAvailable()) {
            AppLog.d(" 没有网 return");
            return;
        }
        if (popularLoading) {
            AppLog.d(" 正在请求中 return");
            return;
        } else {
            AppLog.d(" 开始请求Popular壁纸了 ");
            popularLoading = true;
        }
        if (isLoadNew) {
            popularPage = 1;
            WallpaperCache.getInstance().clearPopulars();
        }
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://api.wallpaper.example/app-lock/action/wallpaper/popular/v2?pageNum=%s&pageCount=10", popularPage);

                Request request = new Request.Builder()
                        .url(url)
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        AppLog.d("fetch", "请求popular壁纸失败啦  " + e.getMessage());
                        // Every outcome sends what 2, so handleMessage clears popularLoading; a
                        // path that sent nothing would leave loads of this kind blocked.
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj = false;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        AppLog.d("fetch", "请求popular壁纸返回的code=" + response.code());
                        if (response.code() == 200) {
                            try {
                                String string = response.body().string();

                                AppLog.d("fetch", "服务器返回的popular壁纸数据：" + string);
                                Popular popular = new Gson().fromJson(string, Popular.class);
                                // The page advances only when items arrive, and an empty page
                                // still reports success. A missing data array throws, and the
                                // catch reports it as a failure.
                                if (popular.data.length > 0) {
                                    popularPage++;
                                    for (int i = 0; i < popular.data.length; i++) {
                                        WallpaperCache.getInstance().addPopular(popular.data[i]);
                                    }
                                }
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                message.obj = true;
                                handler.sendMessage(message);

                            } catch (Exception e) {
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                message.obj = false;
                                handler.sendMessage(message);
                            }
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 2;
                            message.obj = false;
                            handler.sendMessage(message);
                        }
                        response.close();
                    }
                });
            }
        });
    }

    public void setCategoryListener(CategoryListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    /**
     * Same flow as loadPopular, but for one category id, 20 items per page, with results going to
     * the categories list and what 1. The page counter is shared across ids, so a call with a
     * different id and isLoadNew false continues from the page reached for the previous id.
     */
    public void loadCategory(final int categoryId, boolean isLoadNew) {

        if (!NetworkChecker.isNetworkAvailable()) {
            AppLog.d(" 没有网 return");
            return;
        }
        if (categoryLoading) {
            AppLog.d(" 正在请求中 return");
            return;
        } else {
            AppLog.d(" 开始请求分类壁纸了 ");
            categoryLoading = true;
        }
        if (isLoadNew) {
            categoryPage = 1;
            WallpaperCache.getInstance().clearCategories();
        }
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://api.wallpaper.example/app-lock/action/wallpaper/category/v2/%s?pageNum=%s&pageCount=20", categoryId, categoryPage);

                Request request = new Request.Builder()
                        .url(url)
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        AppLog.d("fetch", "请求分类壁纸失败啦  " + e.getMessage());
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = false;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        AppLog.d("fetch", "请求分类壁纸返回的code=" + response.code());
                        if (response.code() == 200) {
                            try {
                                String string = response.body().string();

                                AppLog.d("fetch", "服务器返回的分类壁纸数据：" + string);
                                Category category = new Gson().fromJson(string, Category.class);

                                if (category.data.length > 0) {
                                    categoryPage++;
                                    for (int i = 0; i < category.data.length; i++) {
                                        WallpaperCache.getInstance().addCategory(category.data[i]);
                                    }
                                }

                                Message message = handler.obtainMessage();
                                message.what = 1;
                                message.obj = true;
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                message.obj = false;
                                handler.sendMessage(message);
                            }
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.obj = false;
                            handler.sendMessage(message);
                        }
                        response.close();
                    }
                });
            }
        });
    }


    private int popularPage = 1;

    private int categoryPage = 1;

    private int wallpaperPage = 1;

    private boolean hasMore = true;

    /**
     * Loads wallpaper pages of 20. Besides the busy flag, it stops once the server reports no more
     * pages, unless isLoadNew restarts at page 1 and clears the cached wallpapers.
     */
    public void loadWallpapers(boolean isLoadNew) {

        if (!NetworkChecker.isNetworkAvailable()) {
            AppLog.d(" 没有网 return");
            return;
        }
        if (wallpaperLoading) {
            AppLog.d(" 正在请求中 return");
            return;
        }
        // After the server has said isMore is not 1, appends return early. A refresh with
        // isLoadNew still goes through, and its response sets hasMore again.
        if (!hasMore && !isLoadNew) {
            AppLog.d(" isMore=false return");
            return;
        } else {
            AppLog.d(" 开始请求壁纸了 ");
            wallpaperLoading = true;
        }
        if (isLoadNew) {
            wallpaperPage = 1;
            WallpaperCache.getInstance().clearWallpapers();
        }
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://api.wallpaper.example/app-lock/action/wallpaper/by_page_%s?page_count=20", wallpaperPage);

                Request request = new Request.Builder()
                        .url(url)
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        AppLog.d("fetch", "请求壁纸失败啦  " + e.getMessage());
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        message.obj = false;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        AppLog.d("fetch", "请求壁纸返回的code=" + response.code());
                        if (response.code() == 200) {
                            try {
                                String string = response.body().string();

                                AppLog.d("fetch", "服务器返回的壁纸数据：" + string);
                                WallpaperResponse wallpaperResponse = new Gson().fromJson(string, WallpaperResponse.class);
                                // Unlike the other lists, the page advances on the server's isMore
                                // flag, not on the item count. isMore 1 moves to the next page;
                                // anything else keeps the page and blocks later appends.
                                hasMore = wallpaperResponse.isMore == 1;

                                if (hasMore) {
                                    wallpaperPage++;
                                }

                                // Arrays.asList throws on a null data array, which the catch turns
                                // into a failure message; hasMore has already been updated by
                                // then.
                                for (WallpaperBean bean : Arrays.asList(wallpaperResponse.data)) {
                                    WallpaperCache.getInstance().addWallpaper(bean);
                                }

                                Message message = handler.obtainMessage();
                                message.what = 0;
                                message.obj = true;
                                handler.sendMessage(message);

                            } catch (Exception e) {
                                Message message = handler.obtainMessage();
                                message.what = 0;
                                message.obj = false;
                                handler.sendMessage(message);
                            }
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            message.obj = false;
                            handler.sendMessage(message);
                        }
                        response.close();
                    }
                });
            }
        });
    }

    /**
     * Limits downloadWallpaper to one image at a time; every exit path in the callbacks and in
     * saveImage clears it.
     */
    private boolean downloading;

    public interface DownloadListener {
        void onResult(boolean success);
    }

    /**
     * Downloads the image at url and hands the stream to saveImage on the OkHttp callback thread,
     * so the listener is called there. The exception is the no-network case, which reports false
     * at once on the caller's thread. A call made while another download is running returns
     * without calling the listener at all.
     */
    public void downloadWallpaper(final String url, final DownloadListener listener) {
        if (!NetworkChecker.isNetworkAvailable()) {
            AppLog.d(" 没有网络 不下载 return");
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }
        if (downloading) {
            AppLog.d(" 正在下载中  return");
            return;
        } else {
            downloading = true;
        }

        ExecutorUtils.execute(new Runnable() {

            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url(url)
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        AppLog.d("fetch", "下载壁纸失败啦  " + e.getMessage());
                        downloading = false;
                        if (listener != null) {
                            listener.onResult(false);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        AppLog.d("fetch", "下载壁纸返回的code=" + response.code());
                        if (response.code() == 200) {
                            try {
                                InputStream inputStream = response.body().byteStream();
                                // saveImage reads and closes the stream before it returns, so the
                                // close below finds the body already consumed.
                                saveImage(inputStream, url, listener);
                            } catch (Exception e) {
                                AppLog.d(" 下载图片异常了 1 " + e.getMessage());
                                downloading = false;
                                if (listener != null) {
                                    listener.onResult(false);
                                }
                            }
                        } else {
                            downloading = false;
                            if (listener != null) {
                                listener.onResult(false);
                            }
                        }
                        response.close();
                    }
                });
            }
        });
    }


    /**
     * Writes the bytes to a file named UrlHasher.hash(url) plus .png in getWallpaperDir, inserts a
     * copy into MediaStore, then broadcasts a media scan for that path. The name rule matches
     * isWallpaperSaved, so that check later finds a saved URL. The listener gets true before
     * downloading clears, so a download started from inside it returns early.
     */
    private void saveImage(InputStream is, String url, DownloadListener listener) {
        try {
            // The whole image is buffered in memory before any file is created, so a read failure
            // leaves no partial file.
            byte[] bytes = readBytes(is);
            String path = getWallpaperDir() + "/" + UrlHasher.hash(url) + ".png";
            AppLog.d("正确的图片 path=" + path);
            File file = new File(path);
            FileOutputStream fos = new FileOutputStream(file);
            // The finally closes the stream even when write fails; that exception then reaches the
            // outer catch.
            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }

            try {
                String fileName = UrlHasher.hash(url) + ".png";
                // insertImage throws FileNotFoundException when it cannot open the path. That case
                // reports false and returns, and the file written above stays in place.
                MediaStore.Images.Media.insertImage(AppContext.getContext().getContentResolver(), file
                                .getAbsolutePath(), fileName, UrlHasher.hash(url)
                );

            } catch (FileNotFoundException e) {
                downloading = false;
                e.printStackTrace();
                if (listener != null) {
                    listener.onResult(false);
                }
                return;
            }
            // 最后通知图库更新
            AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

            if (listener != null) {
                listener.onResult(true);
            }
            downloading = false;
        } catch (Exception e) {
            AppLog.d(" 下载图片异常了 2 " + e.getMessage());
            downloading = false;
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }

    /**
     * Copies the stream with at most 1024 bytes per read until read returns -1, and closes it even
     * on error; a 2500-byte body, for example, needs at least three reads.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Looks only under the current getWallpaperDir, so an image saved while external storage was
     * mounted is not found when it is unmounted, and the reverse.
     */
    public boolean isWallpaperSaved(String url) {
        String path = getWallpaperDir() + "/" + UrlHasher.hash(url) + ".png";
        File file = new File(path);
        return file.exists();
    }

    /**
     * Always creates the internal files-dir folder first. When external storage is mounted, it
     * switches to a wallpaperHD folder there, creates it and returns that path instead.
     */
    public String getWallpaperDir() {
        String dir = AppContext.getContext().getFilesDir() + "/wallpaperHD";

        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory() + "/wallpaperHD";
            file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return dir;
    }
}
