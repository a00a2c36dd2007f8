/*
 * Gives a page source that reports sample index 1 and the new-page title string, reached through
 * one shared instance created on first use.
 */
package app.model;

import hd.background.wallpaper.theme.R;

/**
 * The "New" onboarding page over the second sample wallpaper.
 */
public class NewPageSource extends SamplePageSource {

    private static NewPageSource instance;

    public static NewPageSource getInstance() {
        if (instance == null) {
            instance = new NewPageSource();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private NewPageSource() {
    }

    @Override
    protected int getSampleIndex() {
        return 1;
    }

    @Override
    protected int getTitleRes() {
        return R.string.screens_page_new;
    }
}
