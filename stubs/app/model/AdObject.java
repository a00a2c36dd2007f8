/*
 * Stand-in for the ad SDK's loaded ad (ads are not rebuilt): a plain placeholder ad, made only when
 * a test sets AdLoader.deliverAds.
 */
package app.model;

public class AdObject {

    final String id;
    final String title;
    final String body;
    /** The config the ad was loaded with; showAd puts the ad in its container. */
    final AdLoader.AdConfig config;
    /** The view the ad was last put in, or null while it has not been shown. */
    NativeAdView view;

    AdObject(String id, AdLoader.AdConfig config) {
        this.id = id;
        this.title = "Placeholder ad " + id;
        this.body = "Placeholder ad text";
        this.config = config;
    }
}
