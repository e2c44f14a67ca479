/*
 * Static helpers that draw measurement overlays onto a canvas: points, handles, markers, straight,
 * dashed and cubic lines, rotated labels, text along a path, and a magnifying loupe. Most of them
 * take positions in image coordinates and map them to view coordinates through the given
 * ProjectionTransform first. When the transform is null, the points are used as view coordinates.
 * Sizes held here are in dp and converted with DimensUtils.dpToPx at draw time. Several helpers
 * change the caller's Paint in place.
 */
package com.velvovik.vtplib.imagemeasure;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Shader;

import com.velvovik.vtplib.imagemeasure.listener.ProjectionTransform;
import com.velvovik.vtplib.imagemeasure.shape.MeasuredRegion;
import com.velvovik.vtplib.util.DimensUtils;
import com.velvovik.vtplib.util.PointGeometry;

public final class OverlayDrawer {
    /**
     * Sizes in dp, converted with dpToPx where they are used.
     */
    public static float handleRadius = 8f;
    public static float crossSize = 6f;
    public static float crosshairSize = 7f;
    /**
     * Loupe circle radius and the distance its center is moved away from the touched point, both
     * in dp.
     */
    public static float loupeRadius = 35f;
    public static float loupeReach = 60f;
    /**
     * Draws nothing when labels are hidden. Each point gets a fresh Paint, and its radius is the
     * region's point radius in dp.
     */
    public static void drawPoints(Canvas c, MeasuredRegion mr, ProjectionTransform transform) {
        // Each point is drawn with its own Paint from the region's style, so changes a helper
        // makes to one Paint do not carry over to the next point.
        if (mr.isLabelsVisible()) {
            for (int i = 0; i < mr.points.size(); i++) {
                PointF cp = mr.getScaledPoint(i);
                Paint p = mr.style.createPaint();
                drawPoint(c, cp, mr.getPointRadius(), transform, p);
            }
        }
    }
    public static void drawPoint(Canvas c, PointF p, float d, ProjectionTransform transform, Paint paint) {
        if (transform != null) {
            p = transform.imageToView(p);
        }
        // The radius d is in dp.
        c.drawCircle(p.x, p.y, DimensUtils.dpToPx(d), paint);
    }
    public static void drawHandle(Canvas c, PointF p, ProjectionTransform transform, Paint paint) {
        if (transform != null) {
            p = transform.imageToView(p);
        }
        // Sets the style on the caller's Paint, and the change persists after this call.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        c.drawCircle(p.x, p.y, DimensUtils.dpToPx(10f), paint);
    }
    public static void drawMarker(Canvas c, PointF p, ProjectionTransform transform, Paint paint) {
        if (transform != null) {
            p = transform.imageToView(p);
        }
        c.drawCircle(p.x, p.y, DimensUtils.dpToPx(12f), paint);
        // The crosshair is drawn at the mapped view position, so no second transform is applied.
        drawCrosshair(c, p, 6f);
    }
    public static void drawLine(Canvas c, PointF start, PointF end, ProjectionTransform transform, Paint paint) {
        if (transform != null) {
            start = transform.imageToView(start);
            end = transform.imageToView(end);
        }
        c.drawLine(start.x, start.y, end.x, end.y, paint);
    }
    public static void drawDashedLine(Canvas c, PointF start, PointF end, ProjectionTransform tf, Paint p) {
        // The dash intervals are 2 px on and 4 px off. The path effect stays on the caller's Paint
        // after this call.
        p.setPathEffect(new DashPathEffect(new float[]{2f, 4f}, 0f));
        if (tf != null) {
            start = tf.imageToView(start);
            end = tf.imageToView(end);
        }
        Path dl = new Path();
        dl.moveTo(start.x, start.y);
        dl.lineTo(end.x, end.y);
        c.drawPath(dl, p);
    }
    public static Path drawCubicCurve(Canvas c, PointF start, PointF end, PointF cp1, PointF cp2, ProjectionTransform transform, Paint p) {
        if (transform != null) {
            start = transform.imageToView(start);
            end = transform.imageToView(end);
            cp1 = transform.imageToView(cp1);
            cp2 = transform.imageToView(cp2);
        }
        // The returned path is in view coordinates, so it can be passed straight to
        // drawTextOnPath.
        Path curvePath = new Path();
        curvePath.moveTo(start.x, start.y);
        curvePath.cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, end.x, end.y);
        c.drawPath(curvePath, p);
        return curvePath;
    }
    public static void drawMagnifier(Canvas c, PointF p, ProjectionTransform transform, Bitmap img, float scale) {
        if (img != null) {
            // Nothing is drawn without a bitmap. The transform must be non-null, because it is
            // used without a check.
            float radius = DimensUtils.dpToPx(loupeRadius);
            float reach = DimensUtils.dpToPx(loupeReach);
            Paint centerPaint = (new PaintSpec(Color.WHITE, 1.5f)).createPaint();
            Paint outlinePaint = (new PaintSpec(Color.BLACK, 1.5f, Paint.Style.STROKE, Color.WHITE)).createPaint();
            // A half-transparent outline, drawn offset by one pixel below, gives the loupe rim a
            // shadow.
            outlinePaint.setAlpha(125);
            BitmapShader loupeShader = new BitmapShader(img, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            PointF imgPos = transform.imageToView(p);
            float cWidth = c.getWidth();
            // By default the loupe sits straight above the touch, reach pixels up.
            PointF areaOffset = new PointF(0f, -reach);
            float pWidth;
            // Near the left edge the loupe is pushed right by radius - x. It is lifted by
            // sqrt(reach² - (x - radius)²), so the offset keeps length reach. With radius 35,
            // reach 60 and x 11, that gives dx 24 and dy about -55.
            if (imgPos.x <= radius) {
                pWidth = (float) Math.sqrt(reach * reach - (imgPos.x - radius) * (imgPos.x - radius));
                areaOffset.x = radius - imgPos.x;
                areaOffset.y = -pWidth;
            } else if (imgPos.x >= cWidth - radius) {
                // This is the mirror case for the right edge, measured from the canvas width.
                pWidth = (float) Math.sqrt(reach * reach - (cWidth - imgPos.x - radius) * (cWidth - imgPos.x - radius));
                areaOffset.x = cWidth - imgPos.x - radius;
                areaOffset.y = -pWidth;
            } else {
                pWidth = reach;
            }
            // Near the top, the loupe moves sideways instead: down by radius - y, and across by
            // pWidth toward the side with room. With radius 35, reach 60, y 35 and x 200, pWidth
            // is 60 and the sign is negative, so the loupe sits 60 px to the left at the same
            // height.
            if (imgPos.y <= pWidth + radius) {
                pWidth = (float) Math.sqrt(reach * reach - (imgPos.y - radius) * (imgPos.y - radius));
                areaOffset.x = pWidth * Math.signum(radius + pWidth - imgPos.x);
                areaOffset.y = radius - imgPos.y;
            }
            // Copying the projection matrix keeps the view's matrix untouched. The shader then
            // maps the bitmap the same way the view does, scaled by scale around the touched
            // point, so the circle shows the magnified area under the finger.
            Matrix scaledMatrix = new Matrix(transform.getProjectionMatrix());
            scaledMatrix.postScale(scale, scale, imgPos.x, imgPos.y);
            loupeShader.setLocalMatrix(scaledMatrix);
            Paint loupePaint = new Paint();
            loupePaint.setShader(loupeShader);
            c.save();
            // The translation moves both the circle and the shader, so the loupe content follows
            // the circle to its offset spot.
            c.translate(areaOffset.x, areaOffset.y);
            c.drawCircle(imgPos.x, imgPos.y, radius, loupePaint);
            c.save();
            c.translate(1f, 1f);
            c.drawCircle(imgPos.x, imgPos.y, radius, outlinePaint);
            c.restore();
            c.drawCircle(imgPos.x, imgPos.y, radius, centerPaint);
            drawCrosshair(c, imgPos, crosshairSize);
            c.restore();
        }
    }
    private static void drawCrosshair(Canvas c, PointF p, float size) {
        // The disc radius and the full cross length are both dpToPx(size). Each cross arm
        // therefore reaches half the disc radius. For example, size 7 gives a 7 dp disc and a
        // cross 7 dp wide.
        float discRadius = DimensUtils.dpToPx(size);
        PaintSpec ps = new PaintSpec(Color.DKGRAY);
        Paint cGray = ps.createPaint();
        cGray.setStyle(Paint.Style.FILL_AND_STROKE);
        cGray.setAlpha(50);
        c.drawCircle(p.x, p.y, discRadius, cGray);
        float crosshairSize = DimensUtils.dpToPx(size);
        PaintSpec psCross = new PaintSpec(Color.WHITE, 1f);
        Paint cCross = psCross.createPaint();
        cCross.setAlpha(200);
        c.drawLine(p.x - crosshairSize / 2, p.y, p.x + crosshairSize / 2, p.y, cCross);
        c.drawLine(p.x, p.y - crosshairSize / 2, p.x, p.y + crosshairSize / 2, cCross);
    }
    public static void drawLabelAbove(Canvas c, String text, PointF start, PointF end, float textPadding, ProjectionTransform transform, Paint p) {
        if (transform != null) {
            start = transform.imageToView(start);
            end = transform.imageToView(end);
        }
        // labelWidth adds padding on both sides. The text is therefore drawn starting one padding
        // left of centered.
        float labelWidth = p.measureText(text) + DimensUtils.dpToPx(textPadding) * 2;
        PointF midpoint = PointGeometry.midpoint(start, end);
        float textY = midpoint.y - DimensUtils.dpToPx(textPadding) * 2;
        c.save();
        // The canvas is rotated about the midpoint by the segment's angle, converted from radians,
        // so the label runs along the line. The baseline sits two paddings above the midpoint in
        // that rotated frame.
        c.rotate((float) Math.toDegrees(PointGeometry.signedAngle(start, end)), midpoint.x, midpoint.y);
        c.drawText(text, midpoint.x - labelWidth / 2, textY, p);
        c.restore();
    }
    public static void drawLabelBelow(Canvas c, String text, PointF start, PointF end, float textPadding, ProjectionTransform transform, Paint p) {
        if (transform != null) {
            start = transform.imageToView(start);
            end = transform.imageToView(end);
        }
        float labelWidth = p.measureText(text) + DimensUtils.dpToPx(textPadding) * 2;
        float labelHeight = p.getTextSize();
        PointF midpoint = PointGeometry.midpoint(start, end);
        // The baseline is placed one padding plus the text size below the midpoint, which keeps
        // the glyph tops about one padding below the line.
        float textY = midpoint.y + DimensUtils.dpToPx(textPadding) + labelHeight;
        c.save();
        c.rotate((float) Math.toDegrees(PointGeometry.signedAngle(start, end)), midpoint.x, midpoint.y);
        c.drawText(text, midpoint.x - labelWidth / 2, textY, p);
        c.restore();
    }
    public static void drawTextOnPath(Canvas c, String text, Path p, float textPadding, Paint fg) {
        float labelWidth = fg.measureText(text) + DimensUtils.dpToPx(textPadding);
        PathMeasure pm = new PathMeasure(p, false);
        float halfLength = pm.getLength() / 2;
        // The horizontal offset centers the label at half the path length. The negative vertical
        // offset lifts the text above the path by one padding.
        c.drawTextOnPath(text, p, halfLength - labelWidth / 2, -DimensUtils.dpToPx(textPadding), fg);
    }
}
