/*
 * Supplies the first sample (index 0) and the hot title to SamplePageSource; getInstance makes the
 * one instance on its first call and returns that same object afterwards.
 */
package app.model;

import hd.background.wallpaper.theme.R;

/**
 * The "Hot" onboarding page over the first sample wallpaper.
 */
public class HotPageSource extends SamplePageSource {

    private static HotPageSource instance;

    public static HotPageSource getInstance() {
        if (instance == null) {
            instance = new HotPageSource();
        }
        return instance;
    }

    private HotPageSource() {
    }

    @Override
    protected int getSampleIndex() {
        return 0;
    }

    @Override
    protected int getTitleRes() {
        return R.string.screens_page_hot;
    }
}
