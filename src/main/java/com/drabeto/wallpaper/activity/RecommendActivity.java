/*
 * Shows a five-page pager centred on the recommend page and wraps at both ends so swiping seems
 * endless. It leaves for MainActivity whenever a resume finds NetworkChecker.isOurWallpaper()
 * true. The page sources drive behaviour: the recommend source is told once when the window first
 * gains focus, hears every scroll, and can block touches on the pager.
 */
package com.drabeto.wallpaper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drabeto.wallpaper.MyApp;
import com.drabeto.wallpaper.base.TransparentBarActivity;

import hd.background.wallpaper.theme.R;

import java.util.ArrayList;

import app.model.HotPageSource;
import app.model.NetworkChecker;
import app.model.NewPageSource;
import app.model.RecommendPageSource;

public class RecommendActivity extends TransparentBarActivity {

    private ViewPager viewPager;

    private RecommendPagerAdapter adapter;
    private ArrayList<View> pages;
    /**
     * Set before the content is built, so onShown fires only on the first focus gain and not after
     * dialogs or returns from other screens.
     */
    boolean isFirstFocus;//只在第一次获得焦点时处理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);//设置透明背景

        isFirstFocus = true;
        setContentView(R.layout.a7);
        findViews();
        setListeners();
        MyApp.trackEvent("start_setwp_show",null,null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the first time the check passes the user is sent to
        // MainActivity and this screen closes.
        if (NetworkChecker.isOurWallpaper()) {//当前壁纸已经是我们app的 则进入首页
            startActivity(new Intent(RecommendActivity.this, MainActivity.class));
            finish();
        }
    }

    private void findViews() {

        viewPager = (ViewPager) findViewById(R.id.e2);
        pages = new ArrayList<View>();
        // Order is hot, new, recommend, hot, new. Both ends repeat the source two pages inward, so
        // the wrap jumps land on a page from the same source.
        pages.add(HotPageSource.getInstance().getView());
        pages.add(NewPageSource.getInstance().getView());
        pages.add(RecommendPageSource.getInstance().getView());
        pages.add(HotPageSource.getInstance().getView());
        pages.add(NewPageSource.getInstance().getView());
        adapter = new RecommendPagerAdapter();
        viewPager.setAdapter(adapter);
        // Index 2, the recommend page, has two pages on each side to swipe into.
        viewPager.setCurrentItem(2);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isFirstFocus) {
            isFirstFocus = false;
            RecommendPageSource.getInstance().onShown();
        }
    }

    private void setListeners() {
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the pager cannot be swiped while the
                // recommend source sets blockTouch.
                return RecommendPageSource.getInstance().blockTouch;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RecommendPageSource.getInstance().onScroll();
                //滑到两端时 跳到对应的页面 实现循环滑动
                if (positionOffsetPixels == 0) {
                    if (position == 0) {
                        viewPager.setCurrentItem(3, false);
                    } else if (position == 4) {
                        viewPager.setCurrentItem(1, false);

                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the prebuilt views in pages. destroyItem only detaches a view, so the same view is
     * attached again when its position comes back.
     */
    class RecommendPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
