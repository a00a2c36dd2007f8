/*
 * Derives ad visibility from NetworkChecker's connectivity check alone, so the answer changes as
 * the connection does.
 */
package app.model;

public class AdVisibilityChecker {

    /**
     * Ads are hidden while there is no network.
     */
    public static boolean shouldHideAds() {
        return !NetworkChecker.isNetworkAvailable();
    }
}
