/*
 * Stand-in for the Facebook Audience Network ad SDK's native ad (ads are not rebuilt): a plain
 * placeholder ad with a title, subtitle, call to action and image urls. Made only by
 * NativeAdsManager when a test sets NativeAdsManager.deliverAds. Registering a view for
 * interaction does nothing, so the stand-in reports no clicks or impressions.
 */
package com.facebook.ads;

import android.view.View;

/**
 * Only the title varies; the other getters return fixed values.
 */
public class NativeAd implements Ad {

    /** An image of the ad, given by its url. */
    public static class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private static final String IMAGE_BASE = "http://ads.example/placeholder/";

    private final String title;

    NativeAd(String title) {
        this.title = title;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdSubtitle() {
        return "Placeholder ad text";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return new Image(IMAGE_BASE + "icon.png");
    }

    public Image getAdCoverImage() {
        return new Image(IMAGE_BASE + "cover.png");
    }

    public Image getAdChoicesIcon() {
        return new Image(IMAGE_BASE + "choices.png");
    }

    /**
     * Ignored here; the real SDK calls this listener on clicks and impressions.
     */
    public void setAdListener(AdListener listener) {
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }
}
