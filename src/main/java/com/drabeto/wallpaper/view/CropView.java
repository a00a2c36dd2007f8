/*
 * Draws a white, anti-aliased border around its own bounds, so the view's size and position are
 * the crop frame. setCropSize changes the size through the layout params, and the caller moves the
 * view with setX.
 */
package com.drabeto.wallpaper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The crop frame. The view itself is the frame: setCropSize gives it the frame's size, the
 * activity moves it with setX and reads the region from getX/getWidth/getHeight. It draws the
 * frame's border; the dimming outside the frame is the activity's left and right mask layouts.
 */
public class CropView extends View {

    /**
     * One paint is set up in the constructor and reused on every draw, so onDraw allocates
     * nothing.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // The stroke is 2dp in pixels. At xxhdpi (density 3) that is 6 px.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropSize(int width, int height) {
        // Existing params are reused when there are any, so the parent's own params type and its
        // margins survive. Plain ViewGroup params are made only when the view has none yet.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        // Setting the params, even the same object, requests a new layout, and that is what
        // applies the new size.
        setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the rectangle's edge. Insetting by half the width keeps the whole
        // stroke inside the view: with a 6 px stroke the rectangle runs from 3 to width − 3.
        float half = borderPaint.getStrokeWidth() / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
