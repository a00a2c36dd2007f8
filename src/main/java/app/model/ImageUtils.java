/*
 * Blurs a bitmap cheaply by shrinking it first and then running a separable box blur over its
 * packed ARGB ints: blur scales and copies, and boxPass averages rows and then columns through two
 * arrays of equal size.
 */
package app.model;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * Scales the source so its longer side is size pixels, then box-blurs it with the given radius
     * (one horizontal and one vertical pass). Always returns a new bitmap; the source is left as is.
     */
    public static Bitmap blur(Bitmap source, int size, int radius) {
        // Example: a 1000x500 source with size 100 gives scale 0.1, so w = 100 and h = 50; max(1,
        // ...) keeps a very thin image at least one pixel across.
        float scale = (float) size / Math.max(source.getWidth(), source.getHeight());
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        Bitmap result = scaled.copy(Bitmap.Config.ARGB_8888, true);
        // createScaledBitmap can hand back the source itself when the size is unchanged, and
        // recycling it then would destroy the caller's bitmap.
        if (scaled != source) {
            scaled.recycle();
        }

        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        boxPass(pixels, temp, w, h, radius, 1, w);
        // The second pass swaps roles: its lines are the w columns, starting 1 apart, each of h
        // pixels lying w apart, and it writes back into pixels.
        boxPass(temp, pixels, h, w, radius, w, 1);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel over a window of 2 * radius + 1 along one direction, with the edge pixels
     * repeated past the borders. A line has len pixels step apart; lines start lineStep apart.
     */
    private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, len) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one pixel. For radius 1 on a line x0, x1, x2 the seed is x0 +
                // x0 + x1 (index -1 clamps to 0); adding x2 and removing x0 then gives x0 + x1 +
                // x2 for pixel 1.
                int add = in[start + clamp(i + radius + 1, len) * step];
                int sub = in[start + clamp(i - radius, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
