/*
 * Keeps the event names as constants so every report of the ad lifecycle uses the same spelling;
 * the string values, not the field names, are what gets reported, so changing one splits that
 * event's data.
 */
package app.model;

/**
 * Names of the analytics events the daily list reports for its native ads.
 */
public class AnalyticsEvents {

    public static final String FB_ADS_START = "fb_ads_start";
    public static final String FB_ADS_LOADED = "fb_ads_loaded";
    public static final String FB_ADS_LOAD_STATUS = "fb_ads_load_status";
    public static final String FB_ADS_FILL = "fb_ads_fill";
    public static final String FB_AD_SHOW = "fb_ad_show";
    public static final String FB_AD_CLICK = "fb_ad_click";
}
