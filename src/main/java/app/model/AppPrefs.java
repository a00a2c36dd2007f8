/*
 * Wraps a few key-value preferences behind a lazily created singleton. Each setter writes one
 * fixed key through Prefs, and each getter reads it back with a default, so a key never written
 * reads as false, an empty string or 0. Two keys store the current date string from ScreenUtils
 * rather than a flag.
 */
package app.model;

public class AppPrefs {

    private static AppPrefs instance;
    /**
     * Creates the instance on the first call. The object holds no fields, so every instance
     * behaves the same.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    private AppPrefs() {

    }

    public void setEnterMainActivity() {
        Prefs.put("isEnterMainActivity", true);
    }

    public boolean isEnterMainActivity() {
        return Prefs.get("isEnterMainActivity", false);
    }

    public void setEveryDayReplaceBg(boolean value) {
        Prefs.put("everyDayReplaceBg", value);
    }

    public boolean isEveryDayReplaceBg() {
        return Prefs.get("everyDayReplaceBg", false);
    }

    public void saveEveryDayBgDate() {
        Prefs.put("everyDayBgDate", ScreenUtils.getCurrentDate());
    }

    public String getEveryDayBgDate() {
        return Prefs.get("everyDayBgDate", "");
    }

    /**
     * Stores wall-clock milliseconds; getAdPreLoadTime returns 0 until this has run once.
     */
    public void saveAdPreLoadTime() {
        Prefs.put("managerAdPreLoadTime", System.currentTimeMillis());
    }

    public long getAdPreLoadTime() {
        return Prefs.get("managerAdPreLoadTime", 0L);
    }

    public void setShortcutCreated() {
        Prefs.put("isCreatedShortcut", true);
    }

    public boolean isShortcutCreated() {
        return Prefs.get("isCreatedShortcut", false);
    }


    public void setClickOpenNow() {
        Prefs.put("clickOpenNow", true);
    }

    public boolean isClickOpenNow() {
        return Prefs.get("clickOpenNow", false);
    }

    public void setEnterInitActivity() {
        Prefs.put("isEnterInitActivity", true);
    }

    public void savePhoneStatus() {
        Prefs.put("phoneStatus", ScreenUtils.getCurrentDate());
    }

    public String getPhoneStatus() {
        return Prefs.get("phoneStatus", "");
    }

}
