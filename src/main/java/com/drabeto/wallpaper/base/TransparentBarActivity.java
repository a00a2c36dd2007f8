/*
 * Base activity that makes the status bar see-through in onCreate. The result depends on the API
 * level: KitKat gets a translucent bar, and Lollipop and later get a transparent bar with content
 * laid out beneath it. Subclasses have to inset their own content.
 */
package com.drabeto.wallpaper.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Like ColorBarActivity, but the status bar is transparent and the content is laid out under it.
 */
public class TransparentBarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity.onCreate, so these window settings are applied last.
        setTransparentStatusBar();
    }

    /**
     * Below KitKat nothing changes. KitKat gets a translucent status bar. Lollipop and later lay
     * content out under the bar and make it fully transparent.
     */
    protected void setTransparentStatusBar() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            if (currentapiVersion < android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                // LAYOUT_FULLSCREEN places content under the status bar. LAYOUT_STABLE keeps the
                // insets the same when system bars show or hide.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // setStatusBarColor has an effect only while the window draws the system bar
                // backgrounds itself.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }
}
