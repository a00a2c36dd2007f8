/*
 * Stand-in for the ad SDK's loader (ads are not rebuilt). By default every load answers "no fill"
 * through the failure callback, posted on the main thread as a network SDK would. With
 * deliverAds set, loads deliver plain placeholder ads through the success callback.
 * Showing an ad puts the binder's layout (or a plain text view) with the placeholder's title and
 * text in the config's container; an ad without a container is not shown.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Vector;

public class AdLoader {

    /** Set only by a test: loads then deliver placeholder ads instead of failing with no fill. */
    public static boolean deliverAds;

    private static final int NO_FILL = 1;
    private static final String NO_FILL_MSG = "no fill";

    private static AdLoader instance;
    private static int adCount;
    /** Ads loaded through load(), by id, for applyAd. */
    private static final HashMap<String, AdObject> loadedAds = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdLoader() {
    }

    public static AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    /**
     * The stand-in's placement config: every placement has one group with one source, the
     * "facebook" network's "native" ads, whose placement id is the placement's name.
     */
    public AdPlacement getPlacement(String name) {
        Vector<AdSourceItem> group = new Vector<>();
        group.add(new AdSourceItem("facebook", name, "native"));
        Vector<Vector<AdSourceItem>> groups = new Vector<>();
        groups.add(group);
        return new AdPlacement(groups);
    }

    /** Loads an ad to apply later with applyAd; answers through onLoaded / onFailed. */
    public void load(Context context, final AdConfig config, final AdEventListener<AdObject> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (deliverAds) {
                    AdObject ad = newAd(config);
                    loadedAds.put(ad.id, ad);
                    listener.onLoaded(ad);
                } else {
                    listener.onFailed(null, NO_FILL, NO_FILL_MSG, null);
                }
            }
        });
    }

    /** Loads an ad and shows it in the config's container; answers through onLoaded / onFailed. */
    public void loadAd(Context context, final AdConfig config, final AdEventListener<AdObject> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (deliverAds) {
                    AdObject ad = newAd(config);
                    show(ad, config);
                    listener.onLoaded(ad);
                } else {
                    listener.onFailed(null, NO_FILL, NO_FILL_MSG, null);
                }
            }
        });
    }

    public void showAd(AdObject ad, Activity activity) {
        show(ad, ad.config);
    }

    /** Shows a full-screen ad; the stand-in shows none. */
    public static void showAd(Activity activity, AdObject ad, AdConfig config) {
    }

    public static String getAdId(AdObject ad) {
        return ad.id;
    }

    /** The view the ad was last shown in, or null. */
    public static Object getAdView(AdObject ad) {
        return ad.view;
    }

    /** Shows the ad loaded with that id in the config's container. */
    public static void applyAd(Context context, String adId, AdConfig config) {
        AdObject ad = loadedAds.get(adId);
        if (ad != null) {
            show(ad, config);
        }
    }

    private static AdObject newAd(AdConfig config) {
        adCount++;
        return new AdObject(String.valueOf(adCount), config);
    }

    private static void show(AdObject ad, AdConfig config) {
        ViewGroup container = config.container;
        if (container == null || (ad.view != null && ad.view.getParent() == container)) {
            return;
        }
        Context context = container.getContext();
        NativeAdView view = new NativeAdView(context);
        if (config.layoutId != 0) {
            LayoutInflater.from(context).inflate(config.layoutId, view, true);
            setText(view, config.titleId, ad.title);
            setText(view, config.bodyId, ad.body);
        } else {
            TextView title = new TextView(context);
            title.setText(ad.title);
            view.addView(title);
        }
        container.removeAllViews();
        container.addView(view);
        ad.view = view;
    }

    private static void setText(View root, int id, String text) {
        View view = id == 0 ? null : root.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /** What to load and where to show it. */
    public static class AdConfig {

        final ViewGroup container;
        final int layoutId;
        final int titleId;
        final int bodyId;

        private AdConfig(AdConfigBuilder builder) {
            container = builder.container;
            if (builder.viewBinder != null) {
                layoutId = builder.viewBinder.layoutId;
                titleId = builder.viewBinder.titleId;
                bodyId = builder.viewBinder.bodyId;
            } else if (builder.nativeViewBinder != null) {
                layoutId = builder.nativeViewBinder.layoutId;
                titleId = builder.nativeViewBinder.titleId;
                bodyId = builder.nativeViewBinder.textId;
            } else {
                layoutId = 0;
                titleId = 0;
                bodyId = 0;
            }
        }

        /**
         * Builds an AdConfig for a placement name. The stand-in keeps the container and the
         * binder; the name, sizes and display or refresh flags are accepted and not used.
         */
        public static class AdConfigBuilder {

            private ViewGroup container;
            private AdViewBinder viewBinder;
            private NativeAdViewBinder nativeViewBinder;

            public AdConfigBuilder(Context context, String name) {
            }

            public AdConfigBuilder setAdContainer(ViewGroup container) {
                this.container = container;
                return this;
            }

            public AdConfigBuilder setViewBinder(AdViewBinder binder) {
                this.viewBinder = binder;
                return this;
            }

            public AdConfigBuilder setViewBinder(NativeAdViewBinder binder) {
                this.nativeViewBinder = binder;
                return this;
            }

            public AdConfigBuilder setAdSize(int width, int height) {
                return this;
            }

            public AdConfigBuilder setApplyToView(boolean applyToView) {
                return this;
            }

            public AdConfigBuilder setPreloadImage(boolean preloadImage) {
                return this;
            }

            public AdConfigBuilder setAutoCache(boolean autoCache) {
                return this;
            }

            public AdConfigBuilder setShowCover(boolean showCover) {
                return this;
            }

            public AdConfigBuilder setShowIcon(boolean showIcon) {
                return this;
            }

            public AdConfigBuilder setShowChoices(boolean showChoices) {
                return this;
            }

            public AdConfigBuilder setFullScreen(boolean fullScreen) {
                return this;
            }

            public AdConfigBuilder setClickable(boolean clickable) {
                return this;
            }

            public AdConfigBuilder setRefreshOnLoad(boolean refresh) {
                return this;
            }

            public AdConfigBuilder setRefreshOnClick(boolean refresh) {
                return this;
            }

            public AdConfigBuilder setRefreshOnReport(boolean refresh) {
                return this;
            }

            public AdConfigBuilder setLogEnabled(boolean enabled) {
                return this;
            }

            public AdConfig build() {
                return new AdConfig(this);
            }
        }
    }
}
