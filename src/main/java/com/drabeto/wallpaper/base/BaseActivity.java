/*
 * Requests a window without a title; subclasses must call super.onCreate before setContentView,
 * because requestFeature cannot follow content being set.
 */
package com.drabeto.wallpaper.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
}
