/*
 * Holds the Application in a static field for code that has no Context of its own; get and
 * getContext return the same object, and both return null until set is called.
 */
package app.model;

import android.app.Application;
import android.content.Context;

/**
 * The one holder of the Application, set by MyApp.onCreate.
 */
public class AppContext {

    private static Application application;

    public static void set(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }

    public static Context getContext() {
        return application;
    }
}
