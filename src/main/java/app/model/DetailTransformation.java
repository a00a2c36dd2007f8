/*
 * Picasso transformation that scales a loaded image so its height matches the full physical screen
 * height, keeping its aspect ratio, and tells an optional callback how many pixels wider than the
 * screen the result is. transform returns a mutable ARGB_8888 copy and recycles both the input and
 * the scaled intermediate.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

import java.util.UUID;

public class DetailTransformation implements Transformation {

    public interface SpaceCallback{
        public void onSpace(int space);
    }
    private SpaceCallback listener;

    public DetailTransformation() {

    }



    public DetailTransformation(SpaceCallback listener) {
        this.listener = listener;
    }



    @Override
    public Bitmap transform(Bitmap source) {
        int targetHeight = ScreenUtils.getRealScreenHeight();
        // For a 1000 px tall image on a 2340 px tall screen the scale is 2.34, applied to both
        // axes.
        float scale = 1.0f * targetHeight / source.getHeight();
        Logger.log("DetailTransformation  scale="+scale+" targetHeight="+targetHeight+" bitmap.height="+source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale,scale);
        Bitmap resultBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        Logger.log("DetailTransformation  resultBitmap.getwidth="+resultBitmap.getWidth()+"  screenWidth="+ScreenUtils.getScreenWidth());
        if(resultBitmap.getWidth()>ScreenUtils.getScreenWidth()){
            // A scaled image 1200 px wide on a 1080 px wide screen reports 120; nothing is
            // reported when the image fits.
            int offset = resultBitmap.getWidth()-ScreenUtils.getScreenWidth();

            if(listener!=null){
                listener.onSpace(offset);
            }
        }
        Bitmap result = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        paint.setAntiAlias(true);

        canvas.drawBitmap(resultBitmap, 0, 0, paint);

        try {
            // Picasso expects the source to be recycled when a different bitmap is returned; any
            // failure here is ignored.
            resultBitmap.recycle();
            source.recycle();
        } catch (Throwable t) {
        }

        return result;
    }

    @Override
    public String key() {
        // A new random key on every call means no two loads share a cache key, so a transformed
        // result is never found again in Picasso's memory cache.
        return UUID.randomUUID().toString();
    }

}
