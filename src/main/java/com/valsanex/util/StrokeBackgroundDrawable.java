/*
 * Fills its bounds with one color. When toggled on, it first paints the whole bounds in the stroke
 * color, then draws the fill inset by strokeWidth, which leaves a border of that width. Each
 * toggle flips the state and asks the host view to redraw.
 */
package com.valsanex.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A plain fill whose border stroke is shown or hidden by toggle(), marking a chosen survey item.
 */
public class StrokeBackgroundDrawable extends Drawable {

    private final Paint strokePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final int strokeWidth;
    /**
     * Starts false, so a new drawable shows only the fill until toggle() is first called.
     */
    private boolean stroked;

    public StrokeBackgroundDrawable(int strokeWidth, int strokeColor, int fillColor) {
        this.strokeWidth = strokeWidth;
        strokePaint.setColor(strokeColor);
        fillPaint.setColor(fillColor);
    }

    public void toggle() {
        stroked = !stroked;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (stroked) {
            canvas.drawRect(bounds, strokePaint);
        }
        // With bounds 0,0,100,50 and strokeWidth 4, the stroked fill covers 4,4,96,46 and leaves a
        // 4-pixel border. Unstroked, the fill covers the full bounds.
        int inset = stroked ? strokeWidth : 0;
        canvas.drawRect(bounds.left + inset, bounds.top + inset,
                bounds.right - inset, bounds.bottom - inset, fillPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter go to both paints, so the border and the fill fade or tint
        // together.
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because setAlpha can make both paints partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
