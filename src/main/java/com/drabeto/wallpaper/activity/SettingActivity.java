/*
 * Shows a settings screen of five toggle rows, each backed by a stored boolean in AppPrefs,
 * FeaturePrefs or LockScreenPrefs. onCreate binds the views, attaches the click handlers and moves
 * the content below the status bar. onResume repaints every icon from the stored values, so
 * changes made elsewhere show up whenever the screen returns. A click flips the stored value and
 * sets the icon to match. The lp drawable always marks a true value and h_ a false one.
 */
package com.drabeto.wallpaper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabeto.wallpaper.base.ColorBarActivity;

import hd.background.wallpaper.theme.R;

import app.model.AppPrefs;
import app.model.ScreenUtils;
import app.FeaturePrefs;
import app.LockScreenPrefs;

/**
 * Extends ColorBarActivity, so by the time setContentView runs the window title has been removed
 * and the status bar has been styled.
 */
public class SettingActivity extends ColorBarActivity {

    /**
     * Root content container; onCreate sets its top margin to the status bar height.
     */
    private LinearLayout contentLayout;
    private RelativeLayout backLayout;

    /**
     * Each toggle is a clickable row layout paired with an icon that shows its state. The four
     * pairs below follow the same pattern.
     */
    private RelativeLayout wallpaperToggleLayout;
    private ImageView wallpaperToggleIcon;

    private RelativeLayout secondToggleLayout;
    private ImageView secondToggleIcon;

    private RelativeLayout thirdToggleLayout;
    private ImageView thirdToggleIcon;

    private RelativeLayout fourthToggleLayout;
    private ImageView fourthToggleIcon;

    private RelativeLayout fifthToggleLayout;
    private ImageView fifthToggleIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai);
        // initViews must run before initListeners, because the listeners are attached to the views
        // it looks up.
        initViews();
        initListeners();

        // On API 19 and later the base class lets the window draw under the status bar, so a top
        // margin equal to the status bar height keeps the content out from under it. The cast
        // assumes the content view sits in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight();
        contentLayout.setLayoutParams(layoutParams);
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.gp);
        backLayout = (RelativeLayout) findViewById(R.id.d2);
        wallpaperToggleLayout = (RelativeLayout) findViewById(R.id.ei);
        wallpaperToggleIcon = (ImageView) findViewById(R.id.gr);
        secondToggleLayout = (RelativeLayout) findViewById(R.id.gs);
        secondToggleIcon = (ImageView) findViewById(R.id.gu);
        thirdToggleLayout = (RelativeLayout) findViewById(R.id.gv);
        thirdToggleIcon = (ImageView) findViewById(R.id.gx);
        fourthToggleLayout = (RelativeLayout) findViewById(R.id.gy);
        fourthToggleIcon = (ImageView) findViewById(R.id.h0);
        fifthToggleLayout = (RelativeLayout) findViewById(R.id.h1);
        fifthToggleIcon = (ImageView) findViewById(R.id.h3);

        // When the lock screen is not supported, the fifth row is hidden and cannot be clicked.
        // onResume still sets its icon.
        if (!LockScreenPrefs.getInstance().isLockScreenSupported()) {
            fifthToggleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, not only at creation, so each icon reflects the
        // current stored value even if another screen changed it.
        super.onResume();
        //每天一图
        if (AppPrefs.getInstance().isEveryDayReplaceBg()) {
            wallpaperToggleIcon.setImageResource(R.drawable.lp);
        } else {
            wallpaperToggleIcon.setImageResource(R.drawable.h_);
        }
        if (FeaturePrefs.getInstance().isSecondOn()) {
            secondToggleIcon.setImageResource(R.drawable.lp);
        } else {
            secondToggleIcon.setImageResource(R.drawable.h_);
        }
        if (FeaturePrefs.getInstance().isThirdOn()) {
            thirdToggleIcon.setImageResource(R.drawable.lp);
        } else {
            thirdToggleIcon.setImageResource(R.drawable.h_);
        }
        if (FeaturePrefs.getInstance().isFourthOn()) {
            fourthToggleIcon.setImageResource(R.drawable.lp);
        } else {
            fourthToggleIcon.setImageResource(R.drawable.h_);
        }

        //lockscreen
        if (LockScreenPrefs.getInstance().isLockScreenEnabled()) {
            fifthToggleIcon.setImageResource(R.drawable.lp);
        } else {
            fifthToggleIcon.setImageResource(R.drawable.h_);
        }
    }

    /**
     * Each toggle handler reads the current stored value, writes its opposite and sets the icon
     * for the new value in the same click, so the icon never waits for onResume.
     */
    private void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen; the toggle clicks have already written their values.
                SettingActivity.this.finish();
            }
        });

        wallpaperToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPrefs.getInstance().isEveryDayReplaceBg()) {
                    AppPrefs.getInstance().setEveryDayReplaceBg(false);
                    wallpaperToggleIcon.setImageResource(R.drawable.h_);
                } else {
                    AppPrefs.getInstance().setEveryDayReplaceBg(true);
                    wallpaperToggleIcon.setImageResource(R.drawable.lp);
                }
            }
        });

        secondToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FeaturePrefs.getInstance().isSecondOn()) {
                    FeaturePrefs.getInstance().setSecondOn(false);
                    secondToggleIcon.setImageResource(R.drawable.h_);
                } else {
                    FeaturePrefs.getInstance().setSecondOn(true);
                    secondToggleIcon.setImageResource(R.drawable.lp);
                }
            }
        });

        thirdToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FeaturePrefs.getInstance().isThirdOn()) {
                    FeaturePrefs.getInstance().setThirdOn(false);
                    thirdToggleIcon.setImageResource(R.drawable.h_);
                } else {
                    // Here the icon changes before the stored value is written. The end state is
                    // the same as in the other rows.
                    thirdToggleIcon.setImageResource(R.drawable.lp);
                    FeaturePrefs.getInstance().setThirdOn(true);
                }
            }
        });

        fourthToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FeaturePrefs.getInstance().isFourthOn()) {
                    FeaturePrefs.getInstance().setFourthOn(false);
                    fourthToggleIcon.setImageResource(R.drawable.h_);
                } else {
                    fourthToggleIcon.setImageResource(R.drawable.lp);
                    FeaturePrefs.getInstance().setFourthOn(true);
                }
            }
        });

        fifthToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row can only be clicked when isLockScreenSupported returned true in
                // initViews.
                if (LockScreenPrefs.getInstance().isLockScreenEnabled()) {
                    LockScreenPrefs.getInstance().setLockScreenEnabled(false);
                    fifthToggleIcon.setImageResource(R.drawable.h_);
                } else {
                    LockScreenPrefs.getInstance().setLockScreenEnabled(true);
                    fifthToggleIcon.setImageResource(R.drawable.lp);
                }
            }
        });
    }
}
