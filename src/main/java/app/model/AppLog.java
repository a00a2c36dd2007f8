/*
 * Routes every call to android.util.Log under one tag; the label forms join label and message as
 * "label: message", and log and logException are plain aliases of d and logError.
 */
package app.model;

import android.util.Log;

/**
 * Static logger over android.util.Log with the app tag. Debug, info and warning lines are written
 * only when AppConstants.debugEnabled is set; errors always are.
 */
public class AppLog {

    public static void d(String msg) {
        if (AppConstants.debugEnabled) {
            Log.d(AppConstants.appTag, msg);
        }
    }

    public static void d(String label, String msg) {
        // The label and message are joined before d checks the flag, so the string is built even
        // when debug output is off.
        d(label + ": " + msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void log(String label, String msg) {
        d(label, msg);
    }

    public static void logInfo(String msg) {
        if (AppConstants.debugEnabled) {
            Log.i(AppConstants.appTag, msg);
        }
    }

    public static void logInfo(String label, String msg) {
        logInfo(label + ": " + msg);
    }

    public static void logWarn(String msg) {
        if (AppConstants.debugEnabled) {
            Log.w(AppConstants.appTag, msg);
        }
    }

    public static void logError(Exception e) {
        // String.valueOf turns a null exception message into the text "null"; the throwable itself
        // is passed on so its stack trace is logged too.
        Log.e(AppConstants.appTag, String.valueOf(e.getMessage()), e);
    }

    public static void logException(Exception e) {
        logError(e);
    }
}
