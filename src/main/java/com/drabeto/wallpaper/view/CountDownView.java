/*
 * Draws a circular countdown timer. setup sets the colours, ring width and duration, start begins
 * timing from uptimeMillis, and a main-thread Runnable redraws every TICK_MS until the time is up
 * and then calls the callback once. onDraw gets everything from remaining(): the ring's sweep and
 * the seconds label, rounded up.
 */
package com.drabeto.wallpaper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round countdown: a filled circle with a ring that empties as the time runs out and the
 * remaining seconds in the middle. The time is kept on the main looper, ticking every TICK_MS.
 */
public class CountDownView extends View {

    public interface CallBack {
        void onCountdownEnd();
    }

    /**
     * How often the view redraws while running. The ring moves in steps of at most 100 ms.
     */
    private static final long TICK_MS = 100;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private float ringWidth;
    private long duration;
    private long startTime;
    private boolean running;
    private boolean finished;
    private CallBack callBack;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is measured against uptimeMillis, so a late tick still ends on time and
            // is not counted as a full step.
            if (SystemClock.uptimeMillis() - startTime >= duration) {
                running = false;
                finished = true;
                invalidate();
                if (callBack != null) {
                    callBack.onCountdownEnd();
                }
            } else {
                invalidate();
                // The next tick is queued only while time remains, so the loop stops by itself.
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setup(int bgColor, int ringColor, float ringWidth, int durationMs) {
        bgPaint.setColor(bgColor);
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(ringWidth);
        this.ringWidth = ringWidth;
        // The duration is only stored. start must be called to begin counting.
        this.duration = durationMs;
        invalidate();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void start() {
        // Removing a pending tick first keeps a second start from running two tick loops.
        handler.removeCallbacks(tick);
        startTime = SystemClock.uptimeMillis();
        running = true;
        finished = false;
        handler.postDelayed(tick, TICK_MS);
        invalidate();
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
        // Ticks stop here, and finished stays false, so remaining() reports the full duration
        // again until start is called.
        running = false;
    }

    private long remaining() {
        if (finished) {
            return 0;
        }
        if (!running) {
            return duration;
        }
        // Example: with a duration of 5000 and 1200 ms elapsed, this returns 3800. The floor of 0
        // covers a frame drawn after the time is up but before the tick notices.
        return Math.max(0, duration - (SystemClock.uptimeMillis() - startTime));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;
        canvas.drawCircle(cx, cy, radius, bgPaint);

        float half = ringWidth / 2f;
        // The ring's rectangle is inset by half the stroke width so the whole stroke stays inside
        // the filled circle.
        ringRect.set(cx - radius + half, cy - radius + half, cx + radius - half, cy + radius - half);
        long left = remaining();
        // Example: 3800 left of 5000 gives a sweep of 273.6 degrees, drawn clockwise from the top
        // (-90). A zero duration draws no ring and avoids dividing by zero.
        float sweep = duration > 0 ? 360f * left / duration : 0;
        canvas.drawArc(ringRect, -90, sweep, false, ringPaint);

        textPaint.setTextSize(size / 3f);
        // Rounds up: 3800 ms shows "4", 1 ms shows "1", and only 0 shows "0".
        String seconds = String.valueOf((left + 999) / 1000);
        // Moves the baseline so the text's ascent and descent are centred on cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(seconds, cx, textY, textPaint);
    }
}
