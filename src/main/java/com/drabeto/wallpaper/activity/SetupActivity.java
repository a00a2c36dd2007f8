/*
 * Launches AuthorityActivity in a new task and finishes at once, so this activity never shows a
 * layout and leaves no back-stack entry.
 */
package com.drabeto.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SetupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, AuthorityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
