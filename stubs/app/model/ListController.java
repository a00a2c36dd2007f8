/*
 * Stand-in for the ad SDK's config controller (ads are not rebuilt). refresh asks for the remote
 * config; the stand-in's answer, posted on the main thread as a network answer would be, is the
 * default config.
 */
package app.model;

import android.os.Handler;
import android.os.Looper;

public class ListController {

    private static final ListController instance = new ListController();

    public static ListController getInstance() {
        return instance;
    }

    public void refresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppConfigHolder.config = new AppConfigHolder.Config();
            }
        });
    }
}
