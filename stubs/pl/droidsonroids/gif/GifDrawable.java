/*
 * Stand-in for the android-gif-drawable library's GifDrawable (pl.droidsonroids.gif). The real
 * library needs its native GIF decoder, which cannot load on the JVM under Robolectric. This one
 * shows a still frame (the wrapped drawable) and keeps only the start/stop, loop and recycled state.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the wrapped frame until recycled; start has no effect after recycle.
 */
public class GifDrawable extends Drawable implements Animatable {

    private final Drawable frame;
    private boolean running;
    private boolean recycled;
    private int loopCount;
    // A still frame never completes a loop, so these listeners are never called.
    private final List<AnimationListener> listeners = new ArrayList<>();

    public GifDrawable(Resources res, int id) {
        frame = res.getDrawable(id);
    }

    @Override
    public void start() {
        if (!recycled) {
            running = true;
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Starts the animation over from its first frame.
     */
    public void reset() {
        // Only redraws here; the real drawable restarts from its first frame.
        invalidateSelf();
    }

    public void setLoopCount(int loopCount) {
        // Stored but never read here; the real drawable stops after this many loops.
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void recycle() {
        running = false;
        recycled = true;
    }

    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled) {
            frame.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        frame.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        frame.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        frame.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return frame.getOpacity();
    }
}
