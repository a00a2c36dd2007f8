/*
 * Shows the static privacy-policy layout, shifts its content below the status bar by the bar's
 * height, and closes when the back control is tapped.
 */
package com.drabeto.wallpaper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabeto.wallpaper.base.ColorBarActivity;

import hd.background.wallpaper.theme.R;

import app.model.ScreenUtils;

/**
 * The privacy policy: a plain text page with a back button.
 */
public class PrivacyActivity extends ColorBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        // The window draws under the status bar (ColorBarActivity), so the content is pushed down.
        LinearLayout content = (LinearLayout) findViewById(R.id.screens_content);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
        lp.topMargin = ScreenUtils.getStatusBarHeight();
        content.setLayoutParams(lp);

        // Finishing returns to whichever screen opened this one.
        findViewById(R.id.screens_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
