/*
 * Reports whether the device can offer the lock screen option, and keeps the user's switch for it
 * in Prefs, false until set.
 */
package app;

import android.os.Build;

import app.model.Prefs;

/**
 * The lock screen switch of the settings screen, off until turned on. Supported from Android 7.0.
 */
public class LockScreenPrefs {

    private static LockScreenPrefs instance;

    public static LockScreenPrefs getInstance() {
        if (instance == null) {
            instance = new LockScreenPrefs();
        }
        return instance;
    }

    private LockScreenPrefs() {
    }

    public boolean isLockScreenSupported() {
        // Depends only on the running API level and never on the stored switch, so a caller must
        // test both before acting.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public boolean isLockScreenEnabled() {
        return Prefs.get("lockScreenEnabled", false);
    }

    public void setLockScreenEnabled(boolean value) {
        Prefs.put("lockScreenEnabled", value);
    }
}
