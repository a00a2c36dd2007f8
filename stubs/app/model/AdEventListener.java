/*
 * Stand-in for the ad SDK's event listener (ads are not rebuilt). AdLoader.load and AdLoader.loadAd
 * answer through onLoaded / onFailed. Every callback does nothing by default, so callers override
 * only the ones they need.
 */
package app.model;

public abstract class AdEventListener<T extends AdObject> {

    public void onLoaded(T ad) {
    }

    public void onFailed(T ad, int code, String msg, Object rawAd) {
    }

    public void onClicked(T ad) {
    }
}
