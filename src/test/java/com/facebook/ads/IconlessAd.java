/*
 * Test native ad, built from a fixed string, whose icon is always null.
 */
package com.facebook.ads;

/** A placeholder native ad that, like some real ones, comes without an icon. */
public class IconlessAd extends NativeAd {

    public IconlessAd() {
        super("Ad without icon");
    }

    @Override
    public Image getAdIcon() {
        return null;
    }
}
