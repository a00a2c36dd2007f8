/*
 * Stand-in for the ad SDK's native ad view (ads are not rebuilt): a plain frame holding the
 * binder's layout, which AdLoader puts in the ad container.
 */
package app.model;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }
}
