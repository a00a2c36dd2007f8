/*
 * Shows a screen with one button that clears the shared bitmap and thumbnail in BitmapHolder, then
 * closes the screen if a network is available.
 */
package com.drabeto.wallpaper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabeto.wallpaper.base.ColorBarActivity;

import hd.background.wallpaper.theme.R;

import app.model.BitmapHolder;
import app.model.NetworkChecker;

public class TransparentWallpaperActivity extends ColorBarActivity {

    private TextView clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e7);
        initViews();
        initListeners();
    }

    private void initViews() {
        clearButton = (TextView) findViewById(R.id.qg);
    }

    private void initListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both shared references are cleared before the network check, so they stay
                // cleared even when the screen remains open.
                BitmapHolder.bitmap = null;
                BitmapHolder.thumbnail = null;
                if (NetworkChecker.isNetworkAvailable()) {
                    TransparentWallpaperActivity.this.finish();
                } else {
                    // Without a network, the screen stays open after asking the user to connect. A
                    // later click clears again and checks again.
                    NetworkChecker.promptConnect();
                }
            }
        });
    }
}
