/*
 * Styles the status bar right after the base onCreate, before subclasses set their layout.
 */
package com.drabeto.wallpaper.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ColorBarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
    }

    protected void setStatusBarColor() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        try {
            // Below API 19 nothing changes. On API 19 and 20 the status bar becomes translucent.
            // From API 21 the layout extends under the status bar and the bar gets a fixed color,
            // so subclasses must offset their own content.
            if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                if (currentapiVersion < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    getWindow().setStatusBarColor(Color.parseColor("#1b1e23"));
                }
            }
        } catch (Exception e) {
        }
    }
}
