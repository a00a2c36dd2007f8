/*
 * Stand-in for the Facebook Audience Network ad SDK's native ads manager (ads are not rebuilt).
 * By default loadAds answers "no fill" through Listener.onAdError, posted on the main thread as a
 * network SDK would. With deliverAds set, it delivers the asked number of placeholder
 * NativeAds through Listener.onAdsLoaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Each load replaces the previous ads, and nextNativeAd hands them out in turn; adCount numbers
 * the titles across all managers.
 */
public class NativeAdsManager {

    /** Set only by a test: loads then deliver placeholder ads instead of failing with no fill. */
    public static boolean deliverAds;

    private static int adCount;

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final int numAds;
    private final ArrayList<NativeAd> ads = new ArrayList<>();
    private int nextIndex;
    private Listener listener;

    /**
     * The context and placementId are ignored, while the real manager requests ads for that
     * placement.
     */
    public NativeAdsManager(Context context, String placementId, int numAds) {
        this.numAds = numAds;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (deliverAds) {
                    ads.clear();
                    nextIndex = 0;
                    for (int i = 0; i < numAds; i++) {
                        adCount++;
                        ads.add(new NativeAd("Placeholder ad " + adCount));
                    }
                    if (listener != null) {
                        listener.onAdsLoaded();
                    }
                } else if (listener != null) {
                    listener.onAdError(new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /** The loaded ads in turn, starting again after the last; null when none are loaded. */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(nextIndex % ads.size());
        nextIndex++;
        return ad;
    }
}
