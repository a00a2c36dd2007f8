/*
 * Builds the view for one onboarding page: it inflates the shared page layout, fills the image
 * from WallpaperCache using the subclass's sample index, and sets the subclass's title string. The
 * page button is always hidden. Subclasses supply only the two abstract values.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hd.background.wallpaper.theme.R;

/**
 * Base of the onboarding pages: one sample wallpaper with its title. getView builds a new view on
 * every call, since the looping pager shows the same page twice.
 */
public abstract class SamplePageSource {

    /**
     * Passed to WallpaperCache.getSampleBitmap to choose which sample bitmap the page shows.
     */
    protected abstract int getSampleIndex();

    /**
     * A string resource id, given to TextView.setText as a resource rather than as literal text.
     */
    protected abstract int getTitleRes();

    public View getView() {
        View view = View.inflate(AppContext.getContext(), R.layout.page_recommend, null);
        ImageView image = (ImageView) view.findViewById(R.id.screens_page_image);
        image.setImageBitmap(WallpaperCache.getInstance().getSampleBitmap(getSampleIndex()));
        ((TextView) view.findViewById(R.id.screens_page_title)).setText(getTitleRes());
        // Onboarding pages never show the layout's button, so it is removed from the layout rather
        // than only made invisible.
        view.findViewById(R.id.screens_page_button).setVisibility(View.GONE);
        return view;
    }
}
