/*
 * Lets the user choose a horizontal strip of an image and save it as a wallpaper. loadImage
 * decodes a local file or fetches a remote one through Picasso, scaling it to the crop height, and
 * records its visible width. The two mode tabs resize a movable CropView frame to a 9:16 or 9:8
 * box. The touch listener drags the frame, or pinches it wider in wide mode, while two mask views
 * shade the image on either side. On confirm, saveCroppedImage cuts the framed pixels from the
 * ImageView's drawable into a PNG, and the handler stores mode, readiness and path in
 * NetworkChecker before opening the result screen or clearing that state.
 */
package com.drabeto.wallpaper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.base.ColorBarActivity;
import com.drabeto.wallpaper.view.CropView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import hd.background.wallpaper.theme.R;

import java.io.File;
import java.io.FileOutputStream;

import app.model.BitmapHolder;
import util.CropTransform;
import app.model.ScreenUtils;
import app.model.NetworkChecker;
import app.model.UrlHasher;
import app.model.AppLog;

public class CropActivity extends ColorBarActivity {

    private ImageView ivImage;
    private RelativeLayout rlFixed, rlScroll;
    private CropView cropView;
    private TextView tvConfirm;
    private RelativeLayout rlBack;
    private RelativeLayout leftMask, rightMask;

    /**
     * Read from the intent on every loadImage; url is a file path when isLocal is true, and its
     * hash names the saved file.
     */
    private String url;
    private boolean isLocal;
    /**
     * displayWidth is the image width capped at the screen width, and displayHeight is its height;
     * the masks and the save step use displayWidth to find where the visible image starts, (screen
     * width - displayWidth) / 2.
     */
    private int displayWidth, displayHeight;

    /**
     * Height of the frame in both modes, fixed when the class loads; both mode widths derive from
     * it, e.g. where 286dp is 858px, fixed mode is 858/16*9 = 482 wide and wide mode is 858/8*9 =
     * 965.
     */
    private static final int cropHeight = ScreenUtils.dpToPx(286.0F);

    // 0: fixed crop, 1: scrolling (wide) crop
    private int cropMode;

    // 0: idle, 1: dragging, 2: pinch zooming
    private int touchMode = 0;

    /**
     * Frame position and raw touch point taken at ACTION_DOWN; each MOVE places the frame at
     * startCropPos.x plus the total offset since the down, so small per-event errors do not build
     * up.
     */
    private PointF startCropPos = new PointF();
    private PointF downPoint = new PointF();

    private PointF midPoint = new PointF();
    private PointF movePoint = new PointF();

    /**
     * Finger distance and frame width at the start of a pinch; the pinch width is cropStartWidth
     * times current spacing over startSpacing.
     */
    private float startSpacing = 1;
    private int cropStartWidth;

    /**
     * Only the local branch of loadImage assigns this bitmap, which then backs the ImageView until
     * onDestroy recycles it.
     */
    private Bitmap scaledBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b7);

        MyApp.trackEvent("wp_cut_show", null, null);

        initViews();
        initListeners();
        loadImage();

        // The back button and the confirm button are pushed down by the status bar height.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlBack.getLayoutParams();
        lp.topMargin = ScreenUtils.getStatusBarHeight();
        rlBack.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) tvConfirm.getLayoutParams();
        lp2.topMargin = ScreenUtils.getStatusBarHeight();
        tvConfirm.setLayoutParams(lp2);

        MyApp.trackEvent("wp_button_click", "status", 0L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a remote load scaledBitmap is still null, so the recycle call throws; the catch
        // absorbs that and any other failure.
        try {
            scaledBitmap.recycle();
            scaledBitmap = null;
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets loadImage read its url and isLocal extras; without it the
        // previous image would load again.
        setIntent(intent);

        // loadImage falls back to fixed mode, so the frame and tabs do too.
        rlFixed.setBackgroundColor(Color.parseColor("#23282c"));
        rlScroll.setBackgroundColor(Color.parseColor("#1b1e23"));
        int width = (int) ((cropHeight * 1.0f / 16) * 9);
        cropView.setCropSize(width, cropHeight);
        cropView.setX((ScreenUtils.getScreenWidth() - width) / 2);
        loadImage();
    }

    private void loadImage() {
        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }

        // Every load starts in fixed mode, matching the 9:16 frame that initViews or onNewIntent
        // set up.
        cropMode = 0;

        isLocal = intent.getBooleanExtra("isLocal", false);
        url = intent.getStringExtra("url");

        if (isLocal) {
            // A file that cannot be decoded ends the activity instead of showing an empty crop
            // screen.
            Bitmap filePathBitmap = BitmapFactory.decodeFile(url);
            if (filePathBitmap == null) {
                finish();
                return;
            }

            AppLog.log("CropActivity 加载的本地的图片的bitmap的宽=" + filePathBitmap.getWidth() + " 高=" + filePathBitmap.getHeight() + " 286dp=" + cropHeight);


            // Scales the image so its height equals the frame height while keeping the aspect
            // ratio, e.g. a 2000x1200 image with an 858px frame gets 0.715 and becomes 1430x858.
            float scaleToHeight = (cropHeight * 1.0f) / filePathBitmap.getHeight();

            AppLog.log("CropActivity scale=" + scaleToHeight);

            Matrix matrix = new Matrix();
            matrix.postScale(scaleToHeight, scaleToHeight);

            scaledBitmap = Bitmap.createBitmap(filePathBitmap, 0, 0,
                    filePathBitmap.getWidth(), filePathBitmap.getHeight(), matrix, true);

            AppLog.log("CropActivity 加载的本地的图片" + " 处理后的 bitmap 的 宽=" + scaledBitmap.getWidth() + " 高=" + scaledBitmap.getHeight() + " 286dp=" + cropHeight);

            ivImage.setImageBitmap(scaledBitmap);

            // With a 1080px screen the 1430px example gets displayWidth 1080, while a narrower
            // 700px result keeps 700.
            displayWidth = (scaledBitmap.getWidth() >= ScreenUtils.getScreenWidth()) ? ScreenUtils.getScreenWidth() : scaledBitmap.getWidth();
            displayHeight = scaledBitmap.getHeight();

            layoutFixedMode();
        } else {
            // For a remote url, CropTransform reports the transformed size to the listener, which
            // stores it with the same screen cap as the local branch; the masks are laid out in
            // onSuccess, and onError leaves them as they were.
            Picasso.with(this).load(url)
                    .transform(new CropTransform(new CropTransform.SizeListener() {
                        @Override
                        public void onSize(int width, int height) {
                            displayWidth = (width >= ScreenUtils.getScreenWidth()) ? ScreenUtils.getScreenWidth() : width;
                            displayHeight = height;
                        }
                    })).into(ivImage, new Callback() {
                @Override
                public void onSuccess() {
                    layoutFixedMode();
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    private void initViews() {
        leftMask = (RelativeLayout) findViewById(R.id.il);
        rightMask = (RelativeLayout) findViewById(R.id.im);

        rlBack = (RelativeLayout) findViewById(R.id.d2);
        tvConfirm = (TextView) findViewById(R.id.ik);
        ivImage = (ImageView) findViewById(R.id.dh);
        rlScroll = (RelativeLayout) findViewById(R.id.io);
        rlFixed = (RelativeLayout) findViewById(R.id.iq);
        cropView = (CropView) findViewById(R.id.in);


        // Fixed mode frame: 9:16 width for the frame height.
        int width = (int) ((cropHeight * 1.0f / 16) * 9);

        cropView.setCropSize(width, cropHeight);


        rlFixed.setBackgroundColor(Color.parseColor("#23282c"));

        cropMode = 0;

        // Centres the frame horizontally; the masks are placed once the image size is known.
        cropView.setX((ScreenUtils.getScreenWidth() - width) / 2);
    }

    private void initListeners() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the holder bitmap of the chosen mode is cleared. The save runs before the
                // state is changed, so the path is known when it is set; a failed save changes none.
                String savePath = saveCroppedImage();
                if (TextUtils.isEmpty(savePath)) {
                    Toast.makeText(CropActivity.this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cropMode == 1) {
                    NetworkChecker.setMode(NetworkChecker.MODE_WIDE);
                    BitmapHolder.wideBitmap = null;
                } else {
                    NetworkChecker.setMode(NetworkChecker.MODE_FIXED);
                    BitmapHolder.fixedBitmap = null;
                }

                // Readiness and path are set after the mode, so NetworkChecker holds a complete
                // record before the wallpaper check.
                NetworkChecker.setReady(true);
                NetworkChecker.setPath(savePath);


                // When the current wallpaper is the app's, the result screen gets the saved file
                // as a local image, flagged as wide in mode 1; otherwise the stored state is
                // cleared. The activity finishes in both cases.
                if (NetworkChecker.isOurWallpaper()) {
                    AppLog.log("  当前壁纸是我们app的 跳结果页");
                    Intent intent = new Intent(CropActivity.this, PicDetailAdActivity.class);
                    intent.putExtra("url", savePath);
                    intent.putExtra("isLocal", true);
                    if (cropMode == 1)
                        intent.putExtra("isWide", true);
                    startActivity(intent);
                } else {
                    AppLog.log("  当前壁纸不是我们app的 ");
                    NetworkChecker.clearState();
                }
                finish();
            }

        });

        // Fixed tab: highlights itself, restores the 9:16 frame centred on screen and redraws the
        // masks for that layout.
        rlFixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("wp_button_click", "status", 0L);

                rlFixed.setBackgroundColor(Color.parseColor("#23282c"));
                rlScroll.setBackgroundColor(Color.parseColor("#1b1e23"));

                int width = (int) ((cropHeight * 1.0f / 16) * 9);

                int screenWidth = ScreenUtils.getScreenWidth();

                cropView.setCropSize(width, cropHeight);

                float x = (screenWidth - width) * 1.0f / 2;

                AppLog.log("CropActivity  rlFixed.click  width=" + width + " screenWidth=" + screenWidth + " x=" + x);

                cropView.setX(x);

                cropMode = 0;

                layoutFixedMode();
            }
        });

        // Wide tab: the 9:8 frame is twice the fixed width, e.g. 965px on a 1080px screen gives x
        // = (1080 - 965) / 2 = 57.5.
        rlScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("wp_button_click", "status", 1L);

                rlFixed.setBackgroundColor(Color.parseColor("#1b1e23"));
                rlScroll.setBackgroundColor(Color.parseColor("#23282c"));

                int width = (int) ((cropHeight * 1.0f / 8) * 9);

                int screenWidth = ScreenUtils.getScreenWidth();

                cropView.setCropSize(width, cropHeight);


                float x = (screenWidth - width) * 1.0f / 2;

                AppLog.log("CropActivity  rlScroll.click  width=" + width + " screenWidth=" + screenWidth + " x=" + x);

                cropView.setX(x);

                cropMode = 1;

                layoutScrollMode();
            }
        });

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cropView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking the action folds pointer index bits away, so the second finger's
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP match the cases below.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:


                        downPoint.set(event.getRawX(), event.getRawY());
                        startCropPos.set(cropView.getX(), cropView.getY());
                        cropStartWidth = cropView.getWidth();

                        touchMode = 1;
                        break;

                    // Either up action ends the gesture; after a finger lifts from a pinch,
                    // touchMode is 0 and moves do nothing until a fresh ACTION_DOWN.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:


                        if (cropMode == 0) {
                            MyApp.trackEvent("wp_cut_slide", "status", 0L);
                        } else {
                            MyApp.trackEvent("wp_cut_slide", "status", 1L);
                        }

                        touchMode = 0;
                        break;

                    // Fixed mode has no pinch; its frame width stays at 9:16.
                    case MotionEvent.ACTION_POINTER_DOWN:

                        if (cropMode == 0) {
                            break;
                        }

                        // startSpacing is written even when the fingers are 10px apart or less,
                        // but touchMode becomes 2 only above that, so the zoom ratio is never
                        // divided by such a small spacing.
                        startSpacing = getFingerSpacing(event);
                        if (getFingerSpacing(event) > 10) {
                            // The pinch starts from where the frame is now, which a drag or an
                            // earlier pinch may have changed since ACTION_DOWN.
                            startCropPos.set(cropView.getX(), cropView.getY());
                            cropStartWidth = cropView.getWidth();

                            calcMidPoint(midPoint, event);
                            touchMode = 2;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Fixed mode only drags the frame sideways; the break keeps it out of the
                        // wide-mode branch below.
                        if (cropMode == 0) {
                            if (touchMode == 1) {
                                movePoint.set(event.getRawX(), event.getRawY());
                                float dx = movePoint.x - downPoint.x;
                                // Rightward drag moves only while the frame's right edge is short
                                // of the image's right edge, and is clamped there, e.g. start 299,
                                // dx 100, image at 0 and 1080 wide, frame 482: target 399 is under
                                // the limit 598 and is used.
                                if (dx > 0) {

                                    AppLog.log(" 往右移动" + " cropView.getX() + cropView.getWidth()=" + (cropView.getX() + cropView.getWidth()) + "  ivImage.getX() + ivImage.getWidth()=" + (ivImage.getX() + ivImage.getWidth()));

                                    if (cropView.getX() + cropView.getWidth() < ivImage.getX() + ivImage.getWidth()) {
                                        float currentX = startCropPos.x + dx;
                                        if (currentX > ivImage.getX() + ivImage.getWidth() - cropView.getWidth()) {
                                            currentX = ivImage.getX() + ivImage.getWidth() - cropView.getWidth();
                                        }

                                        AppLog.log(" cropView.x  1 =" + currentX);

                                        cropView.setX(currentX);
                                        updateMaskLayout();
                                    } else {
                                        AppLog.log("CropActivity 右边越界了");
                                    }
                                } else {

                                    AppLog.log(" 往左移动" + " cropView.getX() =" + cropView.getX() + "  ivImage.getX()=" + ivImage.getX());

                                    // Leftward drag moves only while the frame is right of the
                                    // image's left edge, and never past it.
                                    if (cropView.getX() > ivImage.getX()) {
                                        float currentX = startCropPos.x + dx;
                                        if (currentX < ivImage.getX())
                                            currentX = ivImage.getX();

                                        AppLog.log(" cropView.x  2 =" + currentX);

                                        cropView.setX(currentX);
                                        updateMaskLayout();
                                    } else {
                                        AppLog.log("CropActivity 左边越界了");
                                    }
                                }
                            }
                            break;
                        }

                        // Wide-mode drag follows the same rules as the fixed-mode drag above.
                        if (touchMode == 1) {
                            movePoint.set(event.getRawX(), event.getRawY());
                            float dx = movePoint.x - downPoint.x;
                            if (dx > 0) {

                                AppLog.log(" 往右移动" + " cropView.getX() + cropView.getWidth()=" + (cropView.getX() + cropView.getWidth()) + "  ivImage.getX() + ivImage.getWidth()=" + (ivImage.getX() + ivImage.getWidth()));

                                if (cropView.getX() + cropView.getWidth() < ivImage.getX() + ivImage.getWidth()) {
                                    float currentX = startCropPos.x + dx;
                                    if (currentX > ivImage.getX() + ivImage.getWidth() - cropView.getWidth()) {
                                        currentX = ivImage.getX() + ivImage.getWidth() - cropView.getWidth();
                                    }

                                    AppLog.log(" cropView.x  3 =" + currentX);

                                    cropView.setX(currentX);
                                    updateMaskLayout();
                                } else {
                                    AppLog.log("CropActivity 右边越界了");
                                }
                            } else {

                                AppLog.log(" 往左移动" + " cropView.getX() =" + cropView.getX() + "  ivImage.getX()=" + ivImage.getX());

                                if (cropView.getX() > ivImage.getX()) {
                                    float currentX = startCropPos.x + dx;
                                    if (currentX < ivImage.getX())
                                        currentX = ivImage.getX();

                                    AppLog.log(" cropView.x  4 =" + currentX);

                                    cropView.setX(currentX);
                                    updateMaskLayout();
                                } else {
                                    AppLog.log("CropActivity 左边越界了");
                                }
                            }
                        } else if (touchMode == 2) {
                            float newSpacing = getFingerSpacing(event);

                            // Spacings of 10px or less are skipped, so fingers that nearly touch
                            // cannot produce wild zoom ratios.
                            if (newSpacing > 10f) {
                                float zoom = newSpacing / startSpacing;

                                // The new width is held between the wide-mode width and the image
                                // view width, so a pinch can widen the frame but never make it
                                // narrower than 9:8.
                                int newWidth = (int) (cropStartWidth * zoom);
                                int minWidth = (int) ((cropHeight * 1.0f / 8) * 9);
                                int maxWidth = ivImage.getWidth();


                                if (newWidth < minWidth) {
                                    newWidth = minWidth;
                                }
                                if (newWidth > maxWidth) {
                                    newWidth = maxWidth;
                                }


                                // Keeps the frame centred by moving x by half the width change,
                                // e.g. start 965 at x 57.5 with zoom 1.1 gives 1061, change 48,
                                // new x 9.5; a shrink moves x right by half the loss.
                                if (zoom > 1) {

                                    float changeValue = (newWidth - cropStartWidth) / 2.0f;

                                    float currentX = startCropPos.x - changeValue;

                                    AppLog.log(" cropView.x  5 =" + currentX);

                                    cropView.setX(currentX);
                                    updateMaskLayout();
                                } else {
                                    float changeValue = (cropStartWidth - newWidth) / 2.0f;

                                    float currentX = startCropPos.x + changeValue;

                                    AppLog.log(" cropView.x  6 =" + currentX);

                                    cropView.setX(currentX);
                                    updateMaskLayout();

                                }

                                // Then the frame is pushed back inside 0 to the image view width,
                                // measured with the frame's current width.
                                if (cropView.getX() + cropView.getWidth() > ivImage.getWidth()) {
                                    float right = ivImage.getWidth() - cropView.getX() - cropView.getWidth();

                                    AppLog.log(" cropView.x  7 =" + (cropView.getX() + right));

                                    cropView.setX(cropView.getX() + right);
                                    updateMaskLayout();
                                }
                                if (cropView.getX() < 0) {

                                    AppLog.log(" cropView.x  8 = 0");

                                    cropView.setX(0);
                                    updateMaskLayout();
                                }

                                // The new size is applied after the position has been set.
                                cropView.setCropSize(newWidth, cropHeight);
                            }
                        }
                        break;
                }
                // Returning true consumes every event, so the frame gets the whole gesture through
                // to the final up.
                return true;
            }
        });

    }

    /**
     * Straight-line distance between pointers 0 and 1; callers use it only with two fingers down.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the halfway point between pointers 0 and 1 into the given point.
     */
    private void calcMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    public String saveCroppedImage() {
        String savePath;
        try {

        	Bitmap croppedBitmap;
        	
        	Bitmap bitmap = ScreenUtils.drawableToBitmap(ivImage.getDrawable());
            
            // Frame position relative to the image view's left edge, clamped to 0 when the frame
            // sits left of it.
            int cropX = (int) (cropView.getX() - ivImage.getX());
			int width = cropView.getWidth();
			if (cropX < 0) {
				cropX = 0;
			}
			int widthToUse;
			// When the frame would run past the bitmap's right edge, the width is cut to
			// displayWidth - cropX.
			if (cropX + width > bitmap.getWidth()) {
				widthToUse = displayWidth - cropX;
			} else {
				widthToUse = width;
			}
			// Takes the frame's full height from the bitmap's top row; the source bitmap is
			// recycled once the copy exists.
			croppedBitmap = Bitmap.createBitmap(bitmap, cropX, 0, widthToUse,
					cropView.getHeight());
			bitmap.recycle();
			
            File dirFile = new File(Environment.getExternalStorageDirectory() + "/wallpaperHD");
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }


            // The file is named by hashing the source url, so saving the same source again reuses
            // the same path.
            String fileName = UrlHasher.hash(url);
            savePath = Environment.getExternalStorageDirectory() + "/wallpaperHD/" + fileName + ".png";


            File croppedFile = new File(savePath);
            croppedFile.createNewFile();

            FileOutputStream fileOutputStream = new FileOutputStream(croppedFile);
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Throwable e) {
            savePath = "";
            AppLog.log("CropActivity保持自定义图片出错了 " + e.getMessage());
        }

        return savePath;
    }

    /**
     * The left mask spans from the visible image's left edge to the frame, and the right mask
     * starts at the frame's right edge and ends at displayWidth, e.g. image and screen 1080 wide,
     * frame at 399 and 482 wide: left mask width 399, right mask at 881 and 199 wide.
     */
    private void updateMaskLayout() {

        RelativeLayout.LayoutParams leftLP = (RelativeLayout.LayoutParams) leftMask.getLayoutParams();
        int addLeftWidth = (ScreenUtils.getScreenWidth() - displayWidth) / 2;
        leftLP.leftMargin = addLeftWidth;

        int widthToSet = (int) (cropView.getX() - ivImage.getX());
        leftLP.width = widthToSet;

        leftMask.setLayoutParams(leftLP);

        RelativeLayout.LayoutParams rightLP = (RelativeLayout.LayoutParams) rightMask.getLayoutParams();
        int rightLayoutWidth = addLeftWidth + widthToSet + cropView.getWidth();
        int newRightLayoutWidth = displayWidth - rightLayoutWidth;
        rightLP.leftMargin = rightLayoutWidth;
        rightLP.width = newRightLayoutWidth;

        rightMask.setLayoutParams(rightLP);


        AppLog.log(" left_leftMargin=" + addLeftWidth + " left_width=" + widthToSet + "  right_leftMargin=" + rightLayoutWidth + " right_width=" + newRightLayoutWidth + " cropview.width=" + cropView.getWidth());
    }

    /**
     * Places the masks around the centred 9:16 frame, e.g. screen and display 1080, frame 482:
     * left mask at 0 and 299 wide, right mask at 781 and 299 wide.
     */
    private void layoutFixedMode() {
        RelativeLayout.LayoutParams leftLP = (RelativeLayout.LayoutParams) leftMask.getLayoutParams();
        int left = (ScreenUtils.getScreenWidth() - displayWidth) / 2;
        leftLP.leftMargin = left;

        int width = (int) ((cropHeight * 1.0f) / 16 * 9);
        int w = (int) ((ScreenUtils.getScreenWidth() - width) / 2f - left);
        leftLP.width = w;
        leftMask.setLayoutParams(leftLP);

        RelativeLayout.LayoutParams rightLP = (RelativeLayout.LayoutParams) rightMask.getLayoutParams();
        rightLP.leftMargin = left + w + width;
        rightLP.width = w;
        rightMask.setLayoutParams(rightLP);
    }

    /**
     * Same layout for the centred 9:8 frame, e.g. a 965px frame on a 1080px screen leaves masks 57
     * wide at 0 and at 1022.
     */
    private void layoutScrollMode() {
        RelativeLayout.LayoutParams leftLP = (RelativeLayout.LayoutParams) leftMask.getLayoutParams();
        int left = (ScreenUtils.getScreenWidth() - displayWidth) / 2;
        leftLP.leftMargin = left;

        int width = (int) ((cropHeight * 1.0f) / 8 * 9);
        int w = (int) ((ScreenUtils.getScreenWidth() - width) / 2f - left);
        leftLP.width = w;
        leftMask.setLayoutParams(leftLP);

        RelativeLayout.LayoutParams rightLP = (RelativeLayout.LayoutParams) rightMask.getLayoutParams();
        rightLP.leftMargin = left + w + width;
        rightLP.width = w;
        rightMask.setLayoutParams(rightLP);
    }
}
