/*
 * Stand-in for the android-gif-drawable library's GifImageView (pl.droidsonroids.gif). The real
 * library needs its native GIF decoder, which cannot load on the JVM under Robolectric. Like the
 * real view, the drawable named by android:src in XML is shown as a GifDrawable (here a still frame).
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Only android:src is read; the real view also loads android:background.
 */
public class GifImageView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (src != 0) {
            setImageDrawable(new GifDrawable(getResources(), src));
        }
    }
}
