/*
 * Keeps three on/off switches in the shared Prefs store, each under its own key with false as the
 * default; the single instance holds no state of its own, so every getter reads the stored value
 * afresh and every setter writes it at once.
 */
package app;

import app.model.Prefs;

/**
 * The three feature switches of the settings screen, all off until turned on.
 */
public class FeaturePrefs {

    private static FeaturePrefs instance;

    public static FeaturePrefs getInstance() {
        if (instance == null) {
            instance = new FeaturePrefs();
        }
        return instance;
    }

    private FeaturePrefs() {
    }

    public boolean isSecondOn() {
        return Prefs.get("featureSecondOn", false);
    }

    public void setSecondOn(boolean value) {
        Prefs.put("featureSecondOn", value);
    }

    public boolean isThirdOn() {
        return Prefs.get("featureThirdOn", false);
    }

    public void setThirdOn(boolean value) {
        Prefs.put("featureThirdOn", value);
    }

    public boolean isFourthOn() {
        return Prefs.get("featureFourthOn", false);
    }

    public void setFourthOn(boolean value) {
        Prefs.put("featureFourthOn", value);
    }
}
