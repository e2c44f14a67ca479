/*
 * Extends Region with a selected point, text labels and a magnifier, drawn over the image through
 * a ProjectionTransform. draw paints the points, then the selected point, then the labels, and
 * last the magnifier, so the magnifier covers the rest. The magnifier shows only when labels are
 * visible, a point is selected and magnifierVisible is set, which updateMagnifier copies from
 * changed.
 */
package com.velvovik.vtplib.imagemeasure.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velvovik.vtplib.imagemeasure.OverlayDrawer;
import com.velvovik.vtplib.imagemeasure.PaintSpec;
import com.velvovik.vtplib.imagemeasure.listener.ProjectionTransform;

import java.util.ArrayList;
import java.util.List;

public class MeasuredRegion extends Region
{
    public PaintSpec style = new PaintSpec();
    /**
     * -1 means no selection; hasSelection also rejects indices past the end of points.
     */
    public int selectedIndex = -1;
    protected boolean labelsVisible = true;
    /**
     * Set by markChanged and never cleared in this class.
     */
    protected boolean changed = false;
    public boolean magnifierVisible = false;
    protected float magnifierZoom = 2.5f;
    protected float pointRadius = 8.0f;
    protected List<Label> lines = new ArrayList<>();  // Inner lines and labels:

    public final boolean hasSelection() {
        return (selectedIndex >= 0 && selectedIndex < points.size());
    }

    public final boolean isLabelsVisible() {
        return labelsVisible;
    }

    public final void markChanged() { this.changed = true; }

    public final boolean isChanged() { return this.changed; }

    public void updateMagnifier() { this.magnifierVisible = this.changed; }

    public final float getPointRadius() { return this.pointRadius; }

    public final List<Label> getLines() { return this.lines; }

    public final void draw(Canvas canvas, ProjectionTransform proj, Bitmap bmp)
            // Draws this model in the specified canvas using the ProjectionTransform instance
    {
        drawOutline(canvas, proj);

        drawSelectedPoint(canvas, proj);

        if (lines != null && lines.size() > 0)
            for (Label l : lines)
            {
                // Draw label on index pair:
                if (isValidIndex(l.startIndex) && isValidIndex(l.endIndex) && l.startIndex != l.endIndex) {
                    if (l.text.length() > 0) {
                        if (l.kind == Label.LabelKind.LINE) {
                            OverlayDrawer.drawLabelAbove(canvas, l.text,
                                    getScaledPoint(l.startIndex), getScaledPoint(l.endIndex),
                                    l.textPadding, proj, l.paint);
                        } else if (l.kind == Label.LabelKind.ARC) {
                            OverlayDrawer.drawLabelBelow(canvas, l.text,
                                    getScaledPoint(l.startIndex), getScaledPoint(l.endIndex),
                                    l.textPadding, proj, l.paint);
                        }
                    }
                }

                // PATH labels are drawn along their own path whatever their indices, once path is
                // set.
                if (l.path != null) {
                    if (l.kind == Label.LabelKind.PATH) {
                        OverlayDrawer.drawTextOnPath(canvas, l.text,
                                l.path, l.textPadding, l.paint);
                    }
                }
            }

        if (labelsVisible && hasSelection()) {
            if (magnifierVisible == true) {
                // Centered on the selected point, sampling the bitmap the controller captures on
                // touch down.
                OverlayDrawer.drawMagnifier(canvas, getScaledPoint(selectedIndex),
                        proj, bmp, this.magnifierZoom);
            }
        }
    }

    public void drawOutline(Canvas canvas, ProjectionTransform proj)
    {
        OverlayDrawer.drawPoints(canvas, this, proj);
    }

    public void drawSelectedPoint(Canvas canvas, ProjectionTransform proj)
    {
        // Uses the style's secondary paint at pointRadius, and only while labels are visible.
        if (labelsVisible && hasSelection()) {
            Paint pointPaint = style.createSecondaryPaint();

            OverlayDrawer.drawPoint(canvas, getScaledPoint(selectedIndex), this.pointRadius,
                    proj, pointPaint);

        }
    }
}
