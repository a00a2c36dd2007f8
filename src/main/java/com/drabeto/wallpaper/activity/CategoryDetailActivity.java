/*
 * Shows one category's wallpapers in a two-column grid with a loading overlay. It registers a
 * listener on the shared WallpaperFetcher, asks for the first page, and asks again while the user
 * scrolls near the end. Each result is rebuilt from WallpaperCache.getCategories into the adapter.
 * The adapter keeps a parallel list of PicDetailData that travels with the intent to
 * PicDetailActivity. loadedPositions is shared between binds and Picasso callbacks so that a
 * recycled row skips its mask once its image has arrived.
 */
package com.drabeto.wallpaper.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import android.widget.TextView;

import com.drabeto.wallpaper.base.ColorBarActivity;
import com.drabeto.wallpaper.bean.CategoryData;
import com.drabeto.wallpaper.bean.PicDetailData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import hd.background.wallpaper.theme.R;

import java.util.ArrayList;

import app.model.ScreenUtils;
import app.model.WallpaperCache;
import app.model.WallpaperFetcher;

/**
 * One category's wallpapers (extras "type", 1 to 14, and "title") in a 2-column grid, loaded page
 * by page from the server while scrolling. A tap opens the detail pager.
 */
public class CategoryDetailActivity extends ColorBarActivity {

    /**
     * Category number sent with every loadCategory call.
     */
    private int type;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CategoryPicAdapter adapter;
    private RelativeLayout loadingLayout;
    private AnimationDrawable loadingAnimation;
    /**
     * Positions whose image finished loading, so a rebind hides the mask at once.
     */
    private ArrayList<Integer> loadedPositions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);

        // Falls back to category 1 when the extra is missing.
        type = getIntent().getIntExtra("type", 1);

        // The window draws under the status bar (ColorBarActivity), so the content is pushed down.
        LinearLayout content = (LinearLayout) findViewById(R.id.screens_content);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
        lp.topMargin = ScreenUtils.getStatusBarHeight();
        content.setLayoutParams(lp);

        ((TextView) findViewById(R.id.screens_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.screens_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingLayout = (RelativeLayout) findViewById(R.id.screens_loading);
        ImageView loadingImage = (ImageView) findViewById(R.id.screens_loading_image);
        loadingImage.setBackgroundResource(R.drawable.bk);
        // The cast holds only if drawable bk is an animation list. The null check below covers a
        // background that did not load.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }

        recyclerView = (RecyclerView) findViewById(R.id.screens_list);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryPicAdapter();
        recyclerView.setAdapter(adapter);

        // Registered before the first load so its result is not missed. On failure the loading
        // overlay stays visible.
        WallpaperFetcher.getInstance().setCategoryListener(new WallpaperFetcher.CategoryListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // The cache list is copied, so items changes only on the next successful
                    // result followed by notifyDataSetChanged.
                    adapter.setItems(new ArrayList<>(WallpaperCache.getInstance().getCategories()));
                    adapter.notifyDataSetChanged();
                    if (loadingAnimation != null && loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                    }
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
        // The first request passes true. Requests made while scrolling pass false.
        WallpaperFetcher.getInstance().loadCategory(type, true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Same rule as the popular grid: the last fully visible item is third from the end.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 2 - 1) {
                    WallpaperFetcher.getInstance().loadCategory(type, false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener means the singleton keeps no reference to this activity after it
        // is destroyed.
        WallpaperFetcher.getInstance().setCategoryListener(null);
        super.onDestroy();
    }

    class CategoryPicAdapter extends RecyclerView.Adapter<CategoryPicAdapter.PicViewHolder> {

        private ArrayList<CategoryData> items;
        private ArrayList<PicDetailData> detailData;

        /**
         * detailData keeps the same indices as items. It uses the wide URL when one exists, and
         * only such entries are croppable.
         */
        void setItems(ArrayList<CategoryData> items) {
            this.items = items;
            detailData = new ArrayList<>();
            for (CategoryData item : items) {
                PicDetailData data = new PicDetailData();
                data.isCanCrop = !TextUtils.isEmpty(item.wideUrl);
                data.url = data.isCanCrop ? item.wideUrl : item.originUrl;
                detailData.add(data);
            }
        }

        @Override
        public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_pic, parent, false);
            return new PicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PicViewHolder holder, final int position) {
            // The grid always shows originUrl. The wide URL is used only in the detail data.
            final String originUrl = items.get(position).originUrl;
            holder.loadingImage.setBackgroundResource(R.drawable.bk);
            final AnimationDrawable animation = (AnimationDrawable) holder.loadingImage.getBackground();
            // The mask consumes every touch, so the thumbnail cannot be tapped while its image is
            // loading.
            holder.maskLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            // The check is by adapter position, so a position that loaded once hides its mask at
            // once on later binds. contains is a linear scan over the list.
            if (loadedPositions.contains(position)) {
                holder.maskLayout.setVisibility(View.GONE);
            } else {
                holder.maskLayout.setVisibility(View.VISIBLE);
                if (animation != null && !animation.isRunning()) {
                    animation.start();
                }
            }
            // Picasso cancels any earlier request into the same ImageView, so a recycled holder
            // does not get its previous row's image.
            Picasso.with(CategoryDetailActivity.this).load(originUrl).into(holder.thumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    loadedPositions.add(position);
                    holder.maskLayout.setVisibility(View.GONE);
                    // Only a success removes the mask. onError leaves it and its animation
                    // showing.
                    if (animation != null) {
                        animation.stop();
                    }
                }

                @Override
                public void onError() {
                }
            });
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position indexes detailData because setItems builds it in the same order
                    // as items.
                    PicDetailData data = detailData.get(position);
                    Intent intent = new Intent(CategoryDetailActivity.this, PicDetailActivity.class);
                    intent.putExtra("currentUrl", data.url);
                    // The whole list is sent so the detail pager can page through every wallpaper,
                    // starting at currentUrl.
                    intent.putExtra("data", detailData);
                    intent.putExtra("isLocal", false);
                    intent.putExtra("isCanCrop", data.isCanCrop);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero before the first successful result, since items is null until setItems runs.
            return items == null ? 0 : items.size();
        }

        class PicViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnail;
            private RelativeLayout maskLayout;
            private ImageView loadingImage;

            PicViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.screens_thumb);
                maskLayout = (RelativeLayout) itemView.findViewById(R.id.screens_thumb_mask);
                loadingImage = (ImageView) itemView.findViewById(R.id.screens_thumb_loading);
            }
        }
    }
}
