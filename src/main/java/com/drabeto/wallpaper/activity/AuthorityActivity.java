/*
 * A screen with no UI that first makes sure the storage or media permission is held, then always
 * moves on to RecommendActivity. On versions before Marshmallow it forwards at once. Otherwise it
 * asks only for what is missing and forwards when the result comes back.
 */
package com.drabeto.wallpaper.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Shows no UI. Asks for the storage permission that the local gallery and downloads need, then
 * opens RecommendActivity and finishes, whatever the answer.
 */
public class AuthorityActivity extends Activity {

    /**
     * Tags the request so that onRequestPermissionsResult reacts only to this one.
     */
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Granted at install time.
            openRecommend();
            return;
        }
        String[] missing = missingPermissions();
        if (missing.length == 0) {
            openRecommend();
        } else {
            requestPermissions(missing, REQUEST_STORAGE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private String[] missingPermissions() {
        String[] wanted;
        // From Android 13 (TIRAMISU), reading images needs READ_MEDIA_IMAGES, and the older
        // storage permissions no longer apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            wanted = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            wanted = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Empty when everything is granted. For example, if only WRITE_EXTERNAL_STORAGE is
        // missing, the array holds just that one entry.
        return missing.toArray(new String[0]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is never read, so a denial leads to the same screen as a grant.
        if (requestCode == REQUEST_STORAGE) {
            openRecommend();
        }
    }

    private void openRecommend() {
        startActivity(new Intent(this, RecommendActivity.class));
        // finish keeps this blank screen out of the back stack.
        finish();
    }
}
