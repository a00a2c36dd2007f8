/*
 * Builds and drives a scrolling list of category banners, each an image with a title, whose clicks
 * open a detail screen for that category. getInstance hands out one shared panel. createView
 * inflates its layout, fills two parallel lists of titles and image ids and attaches an adapter,
 * so it must run before startAnimation or stopAnimation can have any effect. Those two methods set
 * a shared flag and rebind every row, and the adapter reads that flag on each bind to start or
 * skip a slow zoom loop on the row's image.
 */
package app.model;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.activity.CategoryDetailActivity;

import hd.background.wallpaper.theme.R;

import java.util.ArrayList;
import java.util.Random;

public class CategoryPanel {
    /**
     * Held for the life of the process once created; a later createView call replaces the views
     * and lists below on this same object.
     */
    private static CategoryPanel instance;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CategoryAdapter adapter;
    /**
     * Read by onBindViewHolder on each bind; only startAnimation and stopAnimation change it.
     */
    private boolean animating;


    private ArrayList<String> titles;
    private ArrayList<Integer> imageResIds;
    /**
     * Shared by all rows to give each row its own animation length.
     */
    private  Random               random = new Random();

    /**
     * Loaded when the panel is built; since only one panel exists, the font file is read once and
     * reused for every title.
     */
    Typeface typeface = Typeface.createFromAsset(AppContext.get().getAssets(), "HELVETICANEUETHN.TTF");


    private CategoryPanel() {

    }


    public static CategoryPanel getInstance() {
        if (instance == null) {
            instance = new CategoryPanel();
        }

        return instance;
    }

    public View createView() {
        rootView = View.inflate(AppContext.get(), R.layout.cm, null);
        setupViews();
        onAttached();
        return rootView;
    }

    private void setupViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.d5);
        layoutManager = new LinearLayoutManager(AppContext.get(), LinearLayoutManager.VERTICAL, false);
        // Titles and images are parallel lists: index i of each belongs to row i, so adding or
        // removing a category means changing both lists at the same position.
        titles = new ArrayList<>();
        Resources resources = AppContext.get().getResources();
        {
            titles.add(resources.getString(R.string.er));
            titles.add(resources.getString(R.string.fk));
            titles.add(resources.getString(R.string.g6));
            titles.add(resources.getString(R.string.eo));
            titles.add(resources.getString(R.string.ge));
            titles.add(resources.getString(R.string.ez));
            titles.add (resources.getString(R.string.fl));

            titles.add(resources.getString(R.string.fj));
            titles.add(resources.getString(R.string.et));
            titles.add(resources.getString(R.string.ew));
            titles.add(resources.getString(R.string.fo));
            titles.add(resources.getString(R.string.gr));
            titles.add(resources.getString(R.string.h5));
            titles.add(resources.getString(R.string.g1));
        }

        imageResIds = new ArrayList<>();
        {
            imageResIds.add(R.drawable.gi);
            imageResIds.add(R.drawable.ir);
            imageResIds.add(R.drawable.li);
            imageResIds.add(R.drawable.fz);
            imageResIds.add(R.drawable.ls);
            imageResIds.add(R.drawable.h0);
            imageResIds.add(R.drawable.is);

            imageResIds.add(R.drawable.iq);
            imageResIds.add(R.drawable.go);
            imageResIds.add(R.drawable.gw);
            imageResIds.add(R.drawable.jd);
            imageResIds.add(R.drawable.mv);
            imageResIds.add(R.drawable.nj);
            imageResIds.add(R.drawable.l3);
        }
        // getItemCount reports the size of imageResIds, so titles must hold at least as many
        // entries, or binding a row throws IndexOutOfBoundsException.
        adapter = new CategoryAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }




    private void onAttached() {

    }

    public void startAnimation() {
        // Does nothing before createView has built the adapter; otherwise the rebind is what makes
        // the flag take effect, since each bind starts a fresh zoom loop.
        if(adapter!=null) {
            animating = true;
            adapter.notifyDataSetChanged();
        }
    }

    public void stopAnimation() {
        // Rebinding ends each row's running animator in onBindViewHolder and, with the flag
        // cleared, starts no new one.
        if(adapter!=null) {
            animating = false;
            adapter.notifyDataSetChanged();
        }
    }


    class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private CategoryAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(AppContext.get()).inflate(R.layout.at, parent, false);

            return new CategoryViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
           // Row width is the screen width less 12 dp, and the banner keeps a 2.6 to 1 ratio: on a
           // 1080 px wide screen at density 3 the width is 1080 - 36 = 1044 and the height 1044 /
           // 2.6 = 401.5, cut to 401.
           int w = ScreenUtils.getScreenWidth()-ScreenUtils.dpToPx(12);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.container.getLayoutParams();
            layoutParams.height = (int) (w / 2.6f);
            viewHolder.container.setLayoutParams(layoutParams);

            viewHolder.icon.setImageResource(imageResIds.get(position));
            viewHolder.title.setTypeface(typeface);
            viewHolder.title.setText(titles.get(position));

            // Holders are reused for other positions, so a loop left from an earlier bind is ended
            // before this row may start its own; ending it moves the scale to its end value of
            // 1.0.
            if(viewHolder.animator!=null && viewHolder.animator.isRunning()){
                viewHolder.animator.end();
            }

            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApp.trackEvent("wp_category_click", null, null);
                    Intent intent = new Intent(AppContext.get(), CategoryDetailActivity.class);
                    // The context from AppContext is not an activity, and starting an activity
                    // from such a context needs this flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The category number sent is one-based: the first row sends 1, the fourteenth
                    // sends 14.
                    intent.putExtra("type", (position + 1));
                    intent.putExtra("title", titles.get(position));
                    AppContext.get().startActivity(intent);                }
            });

            if (animating){
                // Duration is drawn between 10000 and 14999 ms on each bind, so rows drift out of
                // step instead of zooming together.
                int timeLen = 10000 + random.nextInt(5000);
                // Grows the icon by ten percent and back within one duration, then restarts
                // without end.
                viewHolder.animator = ValueAnimator.ofFloat(1.0F, 1.1F, 1.0F).setDuration(timeLen);
                viewHolder.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (float) animation.getAnimatedValue();
                        viewHolder.icon.setScaleX(scale);
                        viewHolder.icon.setScaleY(scale);
                    }

                });
                viewHolder.animator.setRepeatCount(ValueAnimator.INFINITE);//播放次数
                viewHolder.animator.start();
            }


        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            // A row leaving the screen stops its loop here, so the animator no longer updates a
            // view that will be rebound to another position.
            if(viewHolder.animator!=null&&viewHolder.animator.isRunning()){
                viewHolder.animator.end();
            }
        }

        @Override
        public int getItemCount() {

            return imageResIds.size();
        }


        class CategoryViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout container;
            private ImageView icon;
            private TextView title;
            private ValueAnimator animator;


            public CategoryViewHolder(View itemView) {
                super(itemView);
                container = (RelativeLayout) itemView.findViewById(R.id.cg);
                icon = (ImageView) itemView.findViewById(R.id.dh);
                title = (TextView) itemView.findViewById(R.id.cn);

            }
        }
    }


}
