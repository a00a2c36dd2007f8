/*
 * Plain static fields with no locking: each is null until some code assigns it, and any assignment
 * replaces the bitmap for every reader.
 */
package app.model;

import android.graphics.Bitmap;

/**
 * Bitmaps shared between the screens and the live wallpaper.
 */
public class BitmapHolder {

    public static Bitmap bitmap;
    public static Bitmap thumbnail;
    public static Bitmap wideBitmap;
    public static Bitmap fixedBitmap;
}
