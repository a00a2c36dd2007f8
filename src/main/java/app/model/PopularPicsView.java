/*
 * Shows popular wallpapers in a two-column grid through one lazily created shared instance.
 * createView inflates the views, builds the adapter, and then setupLoading registers a
 * WallpaperFetcher listener and asks for loadPopular(true). Each successful result replaces the
 * adapter's items with the whole list from WallpaperCache and hides the loading layout. Scrolling
 * near the end asks for loadPopular(false), and reload repeats the first request. The adapter and
 * the view share loadedPositions.
 */
package app.model;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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

import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.activity.PicDetailActivity;
import com.drabeto.wallpaper.bean.PicDetailData;
import com.drabeto.wallpaper.bean.PopularData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import hd.background.wallpaper.theme.R;

import java.util.ArrayList;

public class PopularPicsView {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PopularPicsView instance = null;
    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private PopularPicAdapter adapter;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    /**
     * Positions whose image finished loading, so a rebind hides the mask at once. Cleared whenever
     * a list is set, so positions refer to the list last set.
     */
    private ArrayList<Integer> loadedPositions = new ArrayList<>();

    private PopularPicsView() {
    }

    public static PopularPicsView getInstance() {
        if (instance == null) {
            instance = new PopularPicsView();
        }
        return instance;
    }

    /**
     * initViews must run before setupLoading, because the listener and scroll hook use the
     * adapter, recyclerView and loadingLayout.
     */
    public View createView() {
        rootView = View.inflate(AppContext.getContext(), R.layout.cp,
                null);
        initViews();
        setupLoading();
        return rootView;
    }

    private void initViews() {
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.d6);
        loadingImage = (ImageView) rootView.findViewById(R.id.d7);
        loadingImage.setBackgroundResource(R.drawable.bk);
        loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
        if (loadingAnimation!=null&&!loadingAnimation.isRunning()){
            loadingAnimation.start();
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.d5);
        // Two columns per row.
        layoutManager = new GridLayoutManager(AppContext.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PopularPicAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void setupLoading() {
        // The listener is registered before the first request, so that result reaches the adapter.
        // A failed result changes nothing, and the loading layout stays visible.
        WallpaperFetcher.getInstance().setPopularListener(
                new WallpaperFetcher.PopularListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            // The whole cached list is read rather than just the newest items, so
                            // each success rebinds every item.
                            final ArrayList<PopularData> items = WallpaperCache
                                    .getInstance().getPopulars();
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            if (loadingAnimation!=null&&loadingAnimation.isRunning()){
                                loadingAnimation.stop();
                            }
                            loadingLayout.setVisibility(View.GONE);

                        }
                    }
                });
        WallpaperFetcher.getInstance().loadPopular(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled fires on every scroll step, so each step where the check holds sends
                // another loadPopular(false).
                if (isAtListEnd()) {
                    WallpaperFetcher.getInstance().loadPopular(false);
                }
            }
        });


    }

    /**
     * Uses the same request as the first load. The listener registered in setupLoading replaces
     * the list when the result arrives.
     */
    public void reload() {
        WallpaperFetcher.getInstance().loadPopular(true);

    }

    /**
     * True only when the last fully visible position equals itemCount - 3. With 20 items, that is
     * position 17. An empty list compares against -3, which never matches the -1 returned when no
     * item is visible.
     */
    private boolean isAtListEnd() {
        if (layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView
                .getAdapter().getItemCount() - 2 - 1) {
            return true;// listView 到底了
        }
        return false;
    }

    class PopularPicAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<PopularData> items;
        private ArrayList<PicDetailData> detailData;

        private PopularPicAdapter() {
        }

        /**
         * Each entry uses wideUrl with crop allowed when wideUrl is present, else originUrl with
         * crop off. For items {wide "w1"} and {no wide, origin "o2"}, detailData becomes [w1/crop,
         * o2/no crop].
         */
        public void setItems(ArrayList<PopularData> items) {
            this.items = items;
            loadedPositions.clear();
            if (items!=null){
                detailData = new ArrayList<>();
                for (int i=0;i<items.size();i++){
                    PicDetailData data = new PicDetailData();
                    if (TextUtils.isEmpty(items.get(i).wideUrl)){
                        data.isCanCrop = false;
                        data.url = items.get(i).originUrl;
                        detailData.add(data);
                    }else {
                        data.isCanCrop = true;
                        data.url = items.get(i).wideUrl;
                        detailData.add(data);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View view = LayoutInflater.from(AppContext.getContext()).inflate(
                    R.layout.b8, parent, false);
            return new PopularPicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                     final int position) {
            // Only PopularPicViewHolder instances are bound.
            if (!(viewHolder instanceof PlaceholderViewHolder)) {
                final PopularPicViewHolder holder = (PopularPicViewHolder) viewHolder;
                // The grid always shows originUrl; wideUrl only reaches the detail screen.
                final String originUrl = items.get(position).originUrl;
                holder.loadingImage.setBackgroundResource(R.drawable.bk);
                final AnimationDrawable animation = (AnimationDrawable) holder.loadingImage.getBackground();
                holder.maskLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
                if (loadedPositions.contains(position)) {
                    holder.maskLayout.setVisibility(View.GONE);
                } else {
                    holder.maskLayout.setVisibility(View.VISIBLE);
                    if (animation!=null&&!animation.isRunning()) {
                        animation.start();
                    }
                }
                holder.titleView.setVisibility(View.GONE);
                holder.subtitleView.setVisibility(View.GONE);
                // Any exception from starting the load is swallowed, leaving the mask and its
                // animation showing.
                try {
                    Picasso.with(AppContext.getContext()).load(originUrl).into(holder.thumbnail, new Callback() {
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
                } catch (Exception e) {

                }
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyApp.trackEvent("wp_popular_click", null, null);
                        Intent intent = new Intent(AppContext.getContext(), PicDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Chosen by the same rule as setItems, so currentUrl matches this
                        // position's entry in detailData.
                        intent.putExtra("currentUrl",
                                TextUtils.isEmpty(items.get(position).wideUrl)
                                        ? originUrl
                                        : items.get(position).wideUrl);
                        intent.putExtra("data", detailData);
                        intent.putExtra("isLocal", false);
                        intent.putExtra("isCanCrop",
                                !TextUtils.isEmpty(items.get(position).wideUrl));
                        AppContext.getContext().startActivity(intent);
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // Zero items before the first successful result, or after setItems is given null.
            return items==null?0:items.size();
        }

        /**
         * Looks up the item views once; binding hides the two text views.
         */
        class PopularPicViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnail;
            private TextView titleView;
            private TextView subtitleView;
            private RelativeLayout maskLayout;
            private ImageView loadingImage;

            public PopularPicViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.dh);
                titleView = (TextView) itemView.findViewById(R.id.is);
                subtitleView = (TextView) itemView.findViewById(R.id.it);
                maskLayout = (RelativeLayout) itemView.findViewById(R.id.g_);
                loadingImage = (ImageView) itemView.findViewById(R.id.d7);

            }
        }

        class PlaceholderViewHolder extends RecyclerView.ViewHolder {
            protected PlaceholderViewHolder() {
                super(null);
            }
        }


    }
}
