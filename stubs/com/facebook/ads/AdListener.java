/*
 * Stand-in for the Facebook Audience Network ad SDK's ad listener (ads are not rebuilt). The
 * stand-in's ads never call it: they report no clicks or impressions.
 */
package com.facebook.ads;

/**
 * Four callbacks, each given the ad.
 */
public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
