/*
 * Holds a primary color, a secondary color, a style and a stroke width in dp, and builds new
 * anti-aliased Paint objects from them. Each call returns a fresh Paint, so callers may change it
 * freely. The two factory methods differ only in which color they use.
 */
package com.velvovik.vtplib.imagemeasure;

import android.graphics.Color;
import android.graphics.Paint;

import com.velvovik.vtplib.util.DimensUtils;

public final class PaintSpec {
    public int color = Color.BLUE;
    public int secondaryColor = Color.GREEN;
    public Paint.Style style = Paint.Style.STROKE;
    /**
     * The stroke width is in dp. createPaint converts it to pixels.
     */
    public float strokeWidth = 3f;
    public PaintSpec() {
    }
    public PaintSpec(int c) {
        color = c;
    }
    public PaintSpec(int c, float w) {
        this(c);
        strokeWidth = w;
    }
    /**
     * fc becomes the secondary color, used by createSecondaryPaint.
     */
    public PaintSpec(int c, float w, Paint.Style s, int fc) {
        this(c, w);
        style = s;
        secondaryColor = fc;
    }
    public final Paint createPaint() {
        Paint p = new Paint();
        p.setColor(color);
        p.setStrokeWidth(DimensUtils.dpToPx(strokeWidth));
        p.setStyle(style);
        p.setAntiAlias(true);
        return p;
    }
    public final Paint createSecondaryPaint() {
        Paint p = new Paint();
        p.setColor(secondaryColor);
        p.setStrokeWidth(DimensUtils.dpToPx(strokeWidth));
        p.setStyle(style);
        p.setAntiAlias(true);
        return p;
    }
}
