/*
 * Stand-in for the game SDK's game screen (com.solid.gamesdk). The SDK is not rebuilt: this is a
 * plain activity showing one line of text, so the app's game entry points have a screen to open.
 */
package com.solid.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a centered "Games" label as its whole content.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Games");
        setContentView(text);
    }
}
