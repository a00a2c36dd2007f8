package android.app.wallpaper;

/**
 * Host shim, test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16
 * class in its method signatures, and the SDK 35 jar lacks it, so WallpaperManager could not load.
 * Nothing uses it; its presence lets the shadow's methods resolve.
 */
public final class WallpaperDescription {
}
