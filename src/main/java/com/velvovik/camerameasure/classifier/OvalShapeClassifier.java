package com.velvovik.camerameasure.classifier;

import android.graphics.PointF;

import com.velvovik.camerameasure.FaceOutlineShape;
import com.velvovik.camerameasure.modes.MeasureProvider;
import com.velvovik.camerameasure.modes.ShapeMode;
import com.velvovik.camerameasure.modes.ViewMode;
import com.velvovik.vtplib.util.PointGeometry;
import com.velvovik.vtplib.util.StatsUtils;

import java.util.Arrays;

/**
 * Mode "A": measures the chin and the jaw corners against the ellipse through the top, the chin
 * and the temples, in image pixels. The width is measured as in mode "B".
 */
public final class OvalShapeClassifier implements MeasureProvider {
    /**
     * A chin angle under this share of the ellipse's own angle there is pointed.
     */
    static final double POINTED_CHIN_RATIO = 0.9;
    /**
     * Jaw corners whose mean elliptical radius passes this lie outside the ellipse: square. The
     * template's is about 1.1.
     */
    static final double SQUARE_JAW_RADIUS = 1.15;

    private final ShapeMode shapeMode = new EllipseFit();
    private final ViewMode viewMode = new RectShapeClassifier.ForeheadWidth();

    static final class EllipseFit implements ShapeMode {
        @Override
        public ShapeType resolve(FaceOutlineShape face) {
            PointF[] l = RectShapeClassifier.landmarks(face);
            PointF center = new PointF(0.5f * (l[1].x + l[5].x), 0.5f * (l[0].y + l[3].y));
            float a = 0.5f * Math.abs(l[1].x - l[5].x);
            float b = 0.5f * Math.abs(l[3].y - l[0].y);
            // The ellipse's chin angle, between its points at the heights of the jaw corners.
            double ellipseChin = RectShapeClassifier.angleAt(new PointF(center.x, center.y + b),
                    onEllipse(center, a, b, l[2].y, 1), onEllipse(center, a, b, l[4].y, -1));
            if (RectShapeClassifier.angleAt(l[3], l[2], l[4]) < POINTED_CHIN_RATIO * ellipseChin) {
                return ShapeType.Pointed;
            }
            double radius = StatsUtils.averageDoubles(Arrays.asList(radius(center, a, b, l[2]), radius(center, a, b, l[4])));
            return radius > SQUARE_JAW_RADIUS ? ShapeType.Square : ShapeType.Round;
        }

        private static PointF onEllipse(PointF center, float a, float b, float y, int side) {
            float dy = (y - center.y) / b;
            return new PointF(center.x + side * a * (float) Math.sqrt(PointGeometry.clamp(1 - dy * dy, 1)), y);
        }

        private static double radius(PointF center, float a, float b, PointF p) {
            double dx = (p.x - center.x) / a;
            double dy = (p.y - center.y) / b;
            return Math.sqrt(dx * dx + dy * dy);
        }
    }

    @Override
    public ViewMode getViewMode() {
        return viewMode;
    }

    @Override
    public ShapeMode getShapeMode() {
        return shapeMode;
    }
}
