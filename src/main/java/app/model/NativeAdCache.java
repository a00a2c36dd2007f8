/*
 * Holds the ads in one shared instance: the pool fills through addAd, cachedAds records ads as
 * list rows bind them, and clearCachedAds releases those from their views and takes them out of
 * the pool, while ads never bound stay in it.
 */
package app.model;

import com.facebook.ads.NativeAd;

import java.util.ArrayList;

/**
 * The app's pool of loaded ads for the daily list: the first ad, the native ads waiting for a slot,
 * and the native ads that have been shown.
 */
public class NativeAdCache {

    private static NativeAdCache instance;

    /** The first ad of the list, or null while none has loaded. */
    public AdObject firstAd;

    /** Native ads that were bound to a list row (added on every bind). */
    public ArrayList<NativeAd> cachedAds = new ArrayList<>();

    private final ArrayList<NativeAd> ads = new ArrayList<>();

    private NativeAdCache() {
    }

    public static NativeAdCache getInstance() {
        if (instance == null) {
            instance = new NativeAdCache();
        }
        return instance;
    }

    public void addAd(NativeAd ad) {
        ads.add(ad);
    }

    /** A copy of the pooled native ads, in the order they were added. */
    public ArrayList<NativeAd> getAds() {
        // A copy, so callers may loop over it while further ads are added.
        return new ArrayList<>(ads);
    }

    /** Releases the shown ads from their views and drops them from the pool. */
    public void clearCachedAds() {
        for (NativeAd ad : cachedAds) {
            ad.unregisterView();
        }
        // removeAll drops every occurrence, so an ad bound several times still leaves the pool
        // completely.
        ads.removeAll(cachedAds);
        cachedAds.clear();
    }
}
