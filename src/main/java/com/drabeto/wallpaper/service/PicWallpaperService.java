/*
 * Runs the live wallpaper. The engine reads the chosen wallpaper from NetworkChecker and caches
 * decoded bitmaps in the static BitmapHolder fields. It redraws when that state changes, when the
 * surface or the home-screen offset changes, and when the wallpaper becomes visible. Remote
 * pictures go through one Picasso target and are drawn once they arrive. Drawing happens only
 * while the surface exists and the engine is visible, and every frame is scaled to cover the whole
 * screen.
 */
package com.drabeto.wallpaper.service;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.model.AppPrefs;
import app.model.BitmapHolder;
import app.model.NetworkChecker;
import app.model.ScreenUtils;
import app.model.WallpaperFetcher;

/**
 * The live wallpaper: draws the wallpaper chosen in NetworkChecker.
 */
public class PicWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new PicEngine();
    }

    public class PicEngine extends Engine {
        /**
         * Posts to the main looper, so the redraws queued by the preference listener run on the
         * main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Bitmap filtering smooths the image when the matrix scales it.
         */
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private boolean surfaceReady;
        /**
         * Starts at the centre (0.5) until the launcher reports a real offset.
         */
        private float xOffset = 0.5f;
        // The remote url being fetched into target, null when none.
        private String loadingUrl;

        private final Runnable redraw = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        // The callers set several values in a row, and clear BitmapHolder.bitmap after some of
        // them, so the redraw runs once after they are done.
        private final SharedPreferences.OnSharedPreferenceChangeListener stateListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                        handler.removeCallbacks(redraw);
                        // Example: three settings written in a row queue three posts, but each
                        // removes the one before, so drawFrame runs once.
                        handler.post(redraw);
                    }
                };

        // Held here because Picasso keeps its targets only weakly.
        private final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A picture that was replaced while it loaded is dropped.
                String url = NetworkChecker.getUrl();
                boolean daily = TextUtils.isEmpty(url);
                String wanted = daily ? NetworkChecker.getDailyUrl() : url;
                // Example: if the url changes from A to B while A loads, load(B) sets loadingUrl
                // to B. An A result then finds the wanted B different from A and is dropped,
                // unless loadingUrl was already null.
                boolean current = wanted.equals(loadingUrl);
                // Cleared in both cases, so the next draw can start a new request.
                loadingUrl = null;
                if (!current) {
                    return;
                }
                // Stored where draw looks next, so later frames reuse this bitmap without fetching
                // it again.
                BitmapHolder.bitmap = bitmap;
                if (daily) {
                    // Marks the day's picture as loaded only when it was the daily source that
                    // arrived.
                    NetworkChecker.setDailyLoaded(true);
                }
                drawFrame();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // With loadingUrl cleared, the next draw tries the same url again.
                loadingUrl = null;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Paired with unregisterListener in onDestroy, so state changes reach only live
            // engines.
            NetworkChecker.registerListener(stateListener);
        }

        @Override
        public void onDestroy() {
            NetworkChecker.unregisterListener(stateListener);
            handler.removeCallbacks(redraw);
            // Cancelling stops the shared target from receiving a bitmap after this engine is
            // gone.
            Picasso.with(PicWallpaperService.this).cancelRequest(target);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Each time the wallpaper becomes visible, a new daily picture is requested only
                // when daily replacement is on and the saved date is not today.
                if (AppPrefs.getInstance().isEveryDayReplaceBg()
                        && !ScreenUtils.getCurrentDate().equals(AppPrefs.getInstance().getEveryDayBgDate())) {
                    WallpaperFetcher.getInstance().loadDailyWallpaper();
                }
                drawFrame();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // drawFrame does nothing until this flag is set, and it is cleared again in
            // onSurfaceDestroyed.
            surfaceReady = true;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawFrame();
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            super.onSurfaceRedrawNeeded(holder);
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Cleared before super, so no frame starts on a surface that is going away.
            surfaceReady = false;
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // Launchers report 0 for the leftmost page and 1 for the rightmost. Wide mode uses
            // this in drawBitmap.
            this.xOffset = xOffset;
            drawFrame();
        }

        private void drawFrame() {
            if (!surfaceReady || !isVisible()) {
                return;
            }
            SurfaceHolder holder = getSurfaceHolder();
            // lockCanvas returns null when the surface cannot be drawn on, and then the frame is
            // skipped.
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                draw(canvas);
            } finally {
                // finally unlocks the surface even when draw throws, so it is never left locked.
                holder.unlockCanvasAndPost(canvas);
            }
        }

        /**
         * Draws, in order: a saved crop (wide mode scrolls with the home-screen offset), else
         * BitmapHolder.bitmap, else the chosen url, else the day's picture. A remote url is
         * fetched first and drawn once it arrives. The crop comes before BitmapHolder.bitmap
         * because CropActivity leaves that bitmap (an earlier picture) in place.
         */
        public void draw(Canvas canvas) {
            // Black shows in any frame where no bitmap is ready, such as while a remote url is
            // still loading.
            canvas.drawColor(Color.BLACK);
            if (NetworkChecker.isReady() && !TextUtils.isEmpty(NetworkChecker.getPath())) {
                boolean wide = NetworkChecker.getMode() == NetworkChecker.MODE_WIDE;
                Bitmap crop = wide ? BitmapHolder.wideBitmap : BitmapHolder.fixedBitmap;
                if (crop == null) {
                    // The file is decoded once for each mode and kept in BitmapHolder. Later
                    // frames use the kept copy.
                    crop = BitmapFactory.decodeFile(NetworkChecker.getPath());
                    if (wide) {
                        BitmapHolder.wideBitmap = crop;
                    } else {
                        BitmapHolder.fixedBitmap = crop;
                    }
                }
                // If decoding fails, drawing falls through to the other sources instead of
                // stopping.
                if (crop != null) {
                    drawBitmap(canvas, crop, wide);
                    return;
                }
            }
            Bitmap bitmap = BitmapHolder.bitmap;
            if (bitmap == null) {
                String url = NetworkChecker.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    if (NetworkChecker.isLocal()) {
                        // A local file is decoded right here, on the drawing thread, and kept for
                        // later frames.
                        bitmap = BitmapFactory.decodeFile(url);
                        BitmapHolder.bitmap = bitmap;
                    } else {
                        // Nothing is drawn for this frame. The target calls drawFrame when the
                        // picture arrives.
                        load(url);
                    }
                } else {
                    String dailyUrl = NetworkChecker.getDailyUrl();
                    if (!TextUtils.isEmpty(dailyUrl)) {
                        load(dailyUrl);
                    }
                }
            }
            if (bitmap != null) {
                drawBitmap(canvas, bitmap, false);
            }
        }

        private void load(String url) {
            // Without this check every frame would restart the same fetch while it is still
            // running.
            if (url.equals(loadingUrl)) {
                return;
            }
            loadingUrl = url;
            Picasso.with(PicWallpaperService.this).load(url).into(target);
        }

        /**
         * Scales the bitmap to fill the canvas. Fixed: centred. Wide: fitted to the height and
         * moved across by the home-screen offset (0 = left edge, 1 = right edge).
         */
        private void drawBitmap(Canvas canvas, Bitmap bitmap, boolean wide) {
            int cw = canvas.getWidth();
            int ch = canvas.getHeight();
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            // Taking the larger ratio makes the bitmap cover the canvas. Example: a 1080x1920
            // canvas and a 2160x1920 bitmap give scale max(0.5, 1.0) = 1.0. Fixed mode then
            // centres it at dx -540. Wide mode at xOffset 0.25 gives dx -(2160-1080)*0.25 = -270.
            // dy is 0.
            float scale = Math.max(cw * 1.0f / bw, ch * 1.0f / bh);
            float dx = (cw - bw * scale) / 2;
            float dy = (ch - bh * scale) / 2;
            if (wide) {
                dx = -(bw * scale - cw) * xOffset;
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
