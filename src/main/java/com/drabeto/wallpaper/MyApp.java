/*
 * Stores the application instance in AppContext at startup so code without its own Context can
 * reach one, and writes analytics events to the log.
 */
package com.drabeto.wallpaper;

import android.app.Application;
import android.util.Log;

import app.model.AppConstants;
import app.model.AppContext;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service is created, so their AppContext
        // lookups find this instance.
        AppContext.set(this);
    }

    /**
     * Analytics is not rebuilt: the event is written to the log only.
     */
    public static void trackEvent(String event, String key, Long value) {
        // A null value is printed as "null", not dropped.
        Log.i(AppConstants.appTag, "event " + event + " " + key + "=" + value);
    }
}
