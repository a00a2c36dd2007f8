/*
 * Stand-in for the ad SDK's gate that says when ads are skipped altogether (ads are not rebuilt).
 * The stand-in never skips, so the loads go ahead and answer through their own callbacks.
 */
package app.model;

public class AdGate {

    private static final AdGate instance = new AdGate();

    public static AdGate getInstance() {
        return instance;
    }

    public boolean shouldSkip() {
        return false;
    }
}
