/*
 * Scales each bitmap Picasso hands it to the crop frame's pixel height, keeping the aspect ratio,
 * and recycles the source when a new bitmap was made. It then reports the final size to the
 * listener and returns the result. A random key on every call keeps Picasso from matching an
 * earlier cached result.
 */
package util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import java.util.UUID;

import app.model.ScreenUtils;

/**
 * Picasso transformation that scales the image, keeping its aspect ratio, to the crop frame's
 * height (286dp, as in CropActivity) and reports the resulting size to the listener.
 */
public class CropTransform implements Transformation {

    public interface SizeListener {
        void onSize(int width, int height);
    }

    private final SizeListener listener;

    public CropTransform(SizeListener listener) {
        this.listener = listener;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // At xxhdpi this is 858 px, the frame height the crop tests expect.
        int targetHeight = ScreenUtils.dpToPx(286.0F);
        // width = sourceWidth × targetHeight / sourceHeight, rounded. For example, a 400×800
        // source gives 400 × 858 / 800 = 429. The floor of 1 keeps a very tall source from
        // rounding to a zero width, which createScaledBitmap rejects.
        int targetWidth = Math.max(1, Math.round(source.getWidth() * (float) targetHeight / source.getHeight()));
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        // Picasso requires the source to be recycled when a different bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        // The size is reported from the bitmap actually returned, so the listener sees exactly
        // what will be displayed.
        listener.onSize(result.getWidth(), result.getHeight());
        return result;
    }

    /**
     * Different on every call, so Picasso never serves a cached result without telling the
     * listener the size.
     */
    @Override
    public String key() {
        return UUID.randomUUID().toString();
    }
}
