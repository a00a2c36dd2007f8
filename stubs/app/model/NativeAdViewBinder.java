/*
 * Stand-in for the ad SDK's native view binder (ads are not rebuilt). The stand-in only uses the
 * layout, title and text ids to show a placeholder ad; the other ids are accepted and not used.
 */
package app.model;

import android.content.Context;

public class NativeAdViewBinder {

    int layoutId;
    int titleId;
    int textId;

    public NativeAdViewBinder(Context context) {
    }

    public NativeAdViewBinder setLayoutId(int id) {
        layoutId = id;
        return this;
    }

    public NativeAdViewBinder setTitleId(int id) {
        titleId = id;
        return this;
    }

    public NativeAdViewBinder setTextId(int id) {
        textId = id;
        return this;
    }

    public NativeAdViewBinder setCallToActionId(int id) {
        return this;
    }

    public NativeAdViewBinder setIconId(int id) {
        return this;
    }

    public NativeAdViewBinder setMediaId(int id) {
        return this;
    }

    public NativeAdViewBinder setImageId(int id) {
        return this;
    }

    public NativeAdViewBinder setAdChoicesId(int id) {
        return this;
    }

    public NativeAdViewBinder setRatingId(int id) {
        return this;
    }

    public NativeAdViewBinder setSponsoredId(int id) {
        return this;
    }
}
