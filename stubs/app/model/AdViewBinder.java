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

    public AdViewBinder layout(int id) {
        layoutId = id;
        return this;
    }

    public AdViewBinder setLayoutId(int id) {
        layoutId = id;
        return this;
    }

    public AdViewBinder titleId(int id) {
        titleId = id;
        return this;
    }

    public AdViewBinder setTitleId(int id) {
        titleId = id;
        return this;
    }

    public AdViewBinder bodyId(int id) {
        bodyId = id;
        return this;
    }

    public AdViewBinder setBodyId(int id) {
        bodyId = id;
        return this;
    }

    public AdViewBinder iconId(int id) {
        return this;
    }

    public AdViewBinder setIconId(int id) {
        return this;
    }

    public AdViewBinder coverId(int id) {
        return this;
    }

    public AdViewBinder callToActionId(int id) {
        return this;
    }

    public AdViewBinder setCallToActionId(int id) {
        return this;
    }

    public AdViewBinder mediaViewId(int id) {
        return this;
    }

    public AdViewBinder setMediaId(int id) {
        return this;
    }

    public AdViewBinder extraTextId(int id) {
        return this;
    }

    public AdViewBinder adChoicesId(int id) {
        return this;
    }

    public AdViewBinder setChoicesId(int id) {
        return this;
    }

    public AdViewBinder advertiserId(int id) {
        return this;
    }

    public AdViewBinder priceId(int id) {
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
