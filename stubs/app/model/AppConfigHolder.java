/*
 * Stand-in for the ad SDK's remote config (ads are not rebuilt). It starts with the defaults below;
 * ListController.refresh sets it again when a caller finds it missing.
 */
package app.model;

public class AppConfigHolder {

    public static Config config = new Config();

    public static class Config {
        public Data data = new Data();
    }

    public static class Data {
        public WallpaperConfig wallpaperConfig = new WallpaperConfig();
    }

    public static class WallpaperConfig {
        /** The list stops asking for more ads while the pool holds more than this. */
        public int wallpaper_cache_size = 3;
        /** Ads asked for per NativeAdsManager load. */
        public int wallpaper_list_request_ad_num = 3;
        /** Wallpapers between two ad rows of the daily list. */
        public int wallpaper_list_ad_interval = 8;
    }
}
