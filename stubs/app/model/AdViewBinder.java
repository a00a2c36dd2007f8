/*
 * Stand-in for the ad SDK's view binder (ads are not rebuilt). The stand-in only uses the layout,
 * title and body ids to show a placeholder ad; the other ids are accepted and not used.
 */
package app.model;

import android.content.Context;

public class AdViewBinder {

    int layoutId;
    int titleId;
    int bodyId;

    public AdViewBinder(Context context) {
    }

    public AdViewBinder setLayoutId(int id) {
        layoutId = id;
        return this;
    }

    public AdViewBinder setTitleId(int id) {
        titleId = id;
        return this;
    }

    public AdViewBinder setBodyId(int id) {
        bodyId = id;
        return this;
    }

    public AdViewBinder setIconId(int id) {
        return this;
    }

    public AdViewBinder setCoverId(int id) {
        return this;
    }

    public AdViewBinder setCallToActionId(int id) {
        return this;
    }

    public AdViewBinder setMediaId(int id) {
        return this;
    }

    public AdViewBinder setExtraTextId(int id) {
        return this;
    }

    public AdViewBinder setChoicesId(int id) {
        return this;
    }

    public AdViewBinder setAdvertiserId(int id) {
        return this;
    }

    public AdViewBinder setPriceId(int id) {
        return this;
    }

    public AdViewBinder setSubtitleId(int id) {
        return this;
    }

    public AdViewBinder setContainerId(int id) {
        return this;
    }

    public AdViewBinder setRatingId(int id) {
        return this;
    }
}
