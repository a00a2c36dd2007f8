/*
 * Shows the device's JPEG and PNG images in a three-column grid, grouped by parent folder, through
 * one lazily created shared instance. createView must run first, because it inflates the views,
 * builds the adapter and starts loadLocalImages. That method scans MediaStore on an executor
 * thread, fills ImageFolderCache, then posts back through the handler to hide the loading layout
 * and show the folder with the most images. A toggle button slides a folder list in or out with
 * ValueAnimator, and picking a folder swaps the adapter's paths. The view and the adapter share
 * loadedPositions and selectedFolder.
 */
package app.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.activity.PicDetailActivity;
import com.drabeto.wallpaper.bean.ImageBean;
import com.drabeto.wallpaper.bean.PicDetailData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import hd.background.wallpaper.theme.R;

import java.io.File;
import java.util.ArrayList;

public class LocalPicsView {

    /**
     * Created on the first getInstance call and reused afterwards, so fields keep their values
     * between createView calls.
     */
    private static LocalPicsView instance = null;
    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LocalPicAdapter adapter;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private LinearLayout folderToggleButton;
    private ScrollView folderScrollView;
    private LinearLayout folderListContainer;
    /**
     * Folder name whose images the grid shows. loadLocalImages and folder row clicks set it, and
     * refreshFolderList compares it with each folder name to choose the check icon.
     */
    private String selectedFolder;
    /**
     * Created along with the instance, so it is bound to the Looper of the thread that first calls
     * getInstance. The results of loadLocalImages are posted back through it.
     */
    private Handler handler = new Handler();
    /**
     * Grid positions whose thumbnail has finished loading. It is cleared each time the adapter
     * gets a new path list, so positions refer to the list now shown.
     */
    private ArrayList<Integer> loadedPositions = new ArrayList<>();
    /**
     * Each flag is true while its slide animation runs, and the toggle click is ignored while
     * either one is set.
     */
    private boolean isShowAnimating;
    private boolean isHideAnimating;

    private LocalPicsView() {
    }

    public static LocalPicsView getInstance() {
        if (instance == null) {
            instance = new LocalPicsView();
        }
        return instance;
    }

    /**
     * Each call inflates a new root view, replaces every view field and starts a fresh image scan.
     */
    public View createView() {
        rootView = View.inflate(AppContext.getContext(), R.layout.co,
                null);
        initViews();
        bindToggleListener();
        return rootView;
    }

    private void initViews() {
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.d6);
        loadingImage = (ImageView) rootView.findViewById(R.id.d7);
        // The cast below assumes this background resource inflates to an AnimationDrawable; any
        // other drawable type would throw ClassCastException.
        loadingImage.setBackgroundResource(R.drawable.bk);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.d5);
        // Three columns. The adapter resizes each thumbnail to a third of the screen width to
        // match.
        layoutManager = new GridLayoutManager(AppContext.getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocalPicAdapter();
        recyclerView.setAdapter(adapter);

        folderToggleButton = (LinearLayout) rootView.findViewById(R.id.ov);
        folderScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        folderListContainer = (LinearLayout) rootView
                .findViewById(R.id.ox);
        // Runs last because its posted callback uses the adapter, loadingLayout and
        // folderListContainer, which must already be assigned.
        loadLocalImages();
    }

    private void bindToggleListener() {
        folderToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks during either slide are dropped, so two animators never set the scroll
                // view's Y at the same time.
                if (isShowAnimating) {
                    Logger.print(" 正在向下移动 return");
                    return;
                }
                if (isHideAnimating) {
                    Logger.print(" 正在向上移动 return");
                    return;
                }

                MyApp.trackEvent("wp_image_click", null, null);
                if (folderScrollView.getVisibility() == ScrollView.VISIBLE && !isShowAnimating) {
                    Logger.print(" 可见  没有向下移动  开始向上移动");
                    hideFolderList();
                } else {
                    // Rows are rebuilt just before sliding in, so counts and check icons reflect
                    // the current cache and selectedFolder.
                    refreshFolderList();
                    showFolderList();
                }
            }
        });
    }

    private void showFolderList() {


        // Starts at minus the view's height, so the list begins fully above its resting offset.
        // For example, with a height of 600 it moves from -600 to the value of
        // ScreenUtils.dpToPx(34) over 1000 ms.
        float start = -folderScrollView.getHeight();
        float end = ScreenUtils.dpToPx(34);
        Logger.print(" scrollview start=" + start + "  end=" + end);
        ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float value = (float) valueAnimator.getAnimatedValue();
                Logger.print(" scrollview value=" + value);
                folderScrollView.setY(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Made visible at the start so the whole slide-in is drawn; the flag stays set
                // until onAnimationEnd.
                folderScrollView.setVisibility(View.VISIBLE);
                isShowAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isShowAnimating = false;

            }
        });
        animator.start();

    }

    /**
     * Runs the same path in reverse. The view stays visible until onAnimationEnd sets it GONE, so
     * the slide-out can be seen.
     */
    private void hideFolderList() {

        float start = ScreenUtils.dpToPx(34);
        float end = -folderScrollView.getHeight();
        Logger.print(" scrollview start=" + start + "  end=" + end);
        ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float value = (float) valueAnimator.getAnimatedValue();
                Logger.print(" scrollview value=" + value);
                folderScrollView.setY(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isHideAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                folderScrollView.setVisibility(View.GONE);
                isHideAnimating = false;

            }
        });
        animator.start();

    }

    /**
     * Removes the old rows first, so repeated calls don't stack duplicate rows; then it inflates
     * one row per folder from buildFolders.
     */
    private void refreshFolderList() {
        folderListContainer.removeAllViews();
        final ArrayList<ImageBean> folders = ImageFolderCache.getInstance().buildFolders();
        for (int i = 0; i < folders.size(); i++) {
            final int position = i;
            final View view = View.inflate(AppContext.getContext(),
                    R.layout.c0, null);
            RelativeLayout selected = (RelativeLayout) view.findViewById(R.id.cg);
            ImageView thumbnail = (ImageView) view.findViewById(R.id.dh);
            TextView title = (TextView) view.findViewById(R.id.ll);
            TextView count = (TextView) view.findViewById(R.id.lm);
            ImageView check = (ImageView) view.findViewById(R.id.ln);
            // The "file:" prefix turns the absolute path into a URI that Picasso loads from disk,
            // scaled to an 80 dp square.
            Picasso.with(AppContext.getContext())
                    .load("file:" + folders.get(i).getTopImagePath())
                    .resize(ScreenUtils.dpToPx(80),
                            ScreenUtils.dpToPx(80))
                    .into(thumbnail);
            title.setText(folders.get(i).getFolderName());
            count.setText(folders.get(i).getImageCounts() + " " + AppContext.getContext().getResources().getString(R.string.gd));
            // The selected folder gets one icon and every other folder the other. Icons change
            // only when the rows are rebuilt.
            if (folders.get(i).getFolderName().equals(selectedFolder)) {
                check.setImageResource(R.drawable.o_);
            }
            else {
                check.setImageResource(R.drawable.o9);
            }

            selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The list is hidden at once with no slide, and the animation flags are not
                    // touched. Positions are cleared before the swap, so cells of the new list
                    // start with their mask shown.
                    selectedFolder = folders.get(position)
                            .getFolderName();
                    folderScrollView.setVisibility(View.GONE);

                    loadedPositions.clear();
                    ArrayList<String> paths = ImageFolderCache.getInstance()
                            .getFolderImages()
                            .get(folders.get(position).getFolderName());
                    adapter.setPaths(paths);
                    adapter.notifyDataSetChanged();

                }
            });
            folderListContainer.addView(view);
        }


    }

    private void loadLocalImages() {
        // Cleared before the scan, so folders from a previous scan don't carry over into this one.
        ImageFolderCache.getInstance().clear();
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = AppContext
                        .get().getContentResolver();
                // The selection matches either of the two MIME types through two placeholders.
                // Sorting by DATE_MODIFIED with no direction gives ascending order, oldest first.
                Cursor cursor = contentResolver.query(imageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        // A row without a path, or a path without a folder, is skipped.
                        if (path == null) {
                            continue;
                        }
                        File file = new File(path);
                        if (file.getParentFile() == null) {
                            continue;
                        }
                        String parentName = file.getParentFile().getName();
                        // Keeps only files larger than 10240 bytes: an 8000-byte file is skipped,
                        // a 12000-byte one kept. File.length returns 0 for a missing file, so rows
                        // for deleted files are dropped too.
                        if (file.length() > 1024 * 10) {
                            ImageFolderCache.getInstance().addImage(
                                    parentName, path);
                            Logger.print(" parentName=" + parentName + " path=" + path);
                        }

                    }
                    // View changes are posted to the handler because they can't be made from the
                    // executor thread. The posted code never reads the cursor, so closing it after
                    // posting is fine.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingAnimation != null
                                    && loadingAnimation.isRunning()) {
                                loadingAnimation.stop();
                            }
                            loadingLayout.setVisibility(View.GONE);
                            refreshFolderList();
                            // select the folder with the most images
                            int max = 0;
                            for (String parent : ImageFolderCache.getInstance()
                                    .getFolderImages().keySet()) {
                                // The strict comparison keeps the first folder met with the top
                                // count. With counts 40, 40 and 12, the first 40 in keySet order
                                // wins. If no folder has any image, selectedFolder keeps its
                                // earlier value.
                                if (ImageFolderCache.getInstance()
                                        .getFolderImages().get(parent).size() > max) {
                                    max = ImageFolderCache.getInstance()
                                            .getFolderImages().get(parent)
                                            .size();
                                    selectedFolder = parent;
                                }
                            }

                            // With no folder chosen, the grid keeps whatever list it had.
                            if (!TextUtils.isEmpty(selectedFolder)) {
                                // The recorded positions belong to the list shown before.
                                loadedPositions.clear();
                                ArrayList<String> localPaths = ImageFolderCache
                                        .getInstance().getFolderImages()
                                        .get(selectedFolder);
                                adapter.setPaths(localPaths);
                                adapter.notifyDataSetChanged();
                            }

                        }
                    });
                    cursor.close();
                }
            }
        });

    }

    /**
     * Grid adapter over one folder's image paths. It also builds the PicDetailData list that is
     * handed to the detail screen.
     */
    class LocalPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<String> paths;
        private ArrayList<PicDetailData> detailData;

        private LocalPicAdapter() {
        }

        /**
         * Reads only image bounds for each path, synchronously, on the calling thread. Empty paths
         * get no entry, so detailData can be shorter than paths. A null list leaves detailData
         * from the previous call.
         */
        public void setPaths(ArrayList<String> paths) {
            this.paths = paths;

            if (paths != null) {
                detailData = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    if (!TextUtils.isEmpty(path)) {
                        PicDetailData picDetailData = new PicDetailData();
                        // only read the bounds; images at least 9:8 wide can be cropped
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inJustDecodeBounds = false;
                        // The width must be at least 9/8 of the height. For 1080x1920: 1920/8*9 =
                        // 2160, and 1080 < 2160, so no crop. For 2400x1920, 2400 >= 2160, so crop
                        // is allowed.
                        if (options.outWidth >= options.outHeight * 1.0f / 8.0f * 9.0f) {
                            picDetailData.isCanCrop = true;
                        } else {
                            picDetailData.isCanCrop = false;
                        }
                        picDetailData.url = path;
                        detailData.add(picDetailData);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View view = LayoutInflater.from(AppContext.getContext()).inflate(
                    R.layout.by, parent, false);
            return new LocalPicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                     final int position) {

            // The cast assumes every holder comes from onCreateViewHolder.
            final LocalPicViewHolder holder = (LocalPicViewHolder) viewHolder;
            holder.loadingView.setBackgroundResource(R.drawable.bk);
            final AnimationDrawable animation = (AnimationDrawable) holder.loadingView.getBackground();
            // Returning true consumes every touch on the mask, so taps don't reach the thumbnail
            // beneath until the mask is hidden.
            holder.maskLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            // Already loaded positions hide the mask at once when a recycled cell is rebound, so
            // their loading animation is not restarted.
            if (loadedPositions.contains(position)) {
                holder.maskLayout.setVisibility(View.GONE);
            } else {
                holder.maskLayout.setVisibility(View.VISIBLE);
                if (animation != null && !animation.isRunning()) {
                    animation.start();
                }
            }
            // The image is resized to a third of the screen width by the value of
            // ScreenUtils.dpToPx(200). onSuccess records the position; onError does nothing, so
            // the mask and its animation stay.
            Picasso.with(AppContext.getContext())
                    .load("file:" + paths.get(position))
                    .resize(ScreenUtils.getScreenWidth() / 3,
                            ScreenUtils.dpToPx(200))
                    .into(holder.thumbnail, new Callback() {
                        @Override
                        public void onSuccess() {
                            loadedPositions.add(position);
                            holder.maskLayout.setVisibility(View.GONE);
                            animation.stop();
                        }

                        @Override
                        public void onError() {

                        }
                    });

            // Sends the clicked path, the whole detailData list and isLocal=true. The crop flag is
            // worked out again with the same 9:8 rule as setPaths.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApp.trackEvent("wp_Local_click", null, null);
                    Intent intent = new Intent(AppContext.getContext(),
                            PicDetailActivity.class);
                    // The flag lets startActivity work when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("currentUrl", paths.get(position));
                    intent.putExtra("data", detailData);
                    intent.putExtra("isLocal", true);
                    // only read the bounds; images at least 9:8 wide can be cropped
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(paths.get(position), options);
                    options.inJustDecodeBounds = false;
                    if (options.outWidth >= options.outHeight * 1.0f / 8.0f * 9.0f) {
                        intent.putExtra("isCanCrop", true);
                    } else {
                        intent.putExtra("isCanCrop", false);
                    }

                    AppContext.getContext().startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Zero items before setPaths is first called, or after it is given null.
            return paths == null ? 0 : paths.size();
        }

        /**
         * Looks up the three item views once per inflated item, so binding does no further view
         * searches.
         */
        class LocalPicViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnail;
            private RelativeLayout maskLayout;
            private ImageView loadingView;

            public LocalPicViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.dh);
                maskLayout = (RelativeLayout) itemView.findViewById(R.id.g_);
                loadingView = (ImageView) itemView.findViewById(R.id.d7);
            }

        }

    }

}
