/*
 * Two stateless helpers for views: one empties an ImageView before it is reused, and one forces a
 * view to measure, lay out and draw again.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;

public class ViewUtils {

    /**
     * Drops whatever image the view still shows before a new one is loaded into it.
     */
    public static void clear(ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    /**
     * Lays the view out again and redraws it.
     */
    public static void refresh(View view) {
        view.requestLayout();
        view.invalidate();
    }
}
