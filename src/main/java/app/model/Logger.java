/*
 * Applies the same filtering as AppLog under the same tag; d, debug, log and print all write one
 * debug line, and the label forms prefix the message as "label: message".
 */
package app.model;

import android.util.Log;

/**
 * Static logger over android.util.Log with the app tag. Debug, info and warning lines are written
 * only when AppConstants.debugEnabled is set; errors always are.
 */
public class Logger {

    public static void d(String msg) {
        if (AppConstants.debugEnabled) {
            Log.d(AppConstants.appTag, msg);
        }
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void print(String msg) {
        d(msg);
    }

    public static void log(String label, String msg) {
        d(label + ": " + msg);
    }

    public static void i(String label, String msg) {
        if (AppConstants.debugEnabled) {
            Log.i(AppConstants.appTag, label + ": " + msg);
        }
    }

    public static void w(String msg) {
        if (AppConstants.debugEnabled) {
            Log.w(AppConstants.appTag, msg);
        }
    }

    public static void e(String label, Exception e) {
        // Always written, with the label as the message and the exception's stack trace attached.
        Log.e(AppConstants.appTag, label, e);
    }
}
