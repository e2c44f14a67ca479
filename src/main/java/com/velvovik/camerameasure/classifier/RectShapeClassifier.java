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
 * Mode "B": measures the outline's angles at the chin and the jaw corners between the straight
 * lines that join the landmarks (0 top, 1 and 5 temples, 2 and 4 jaw corners, 3 chin), in image
 * pixels.
 */
public final class RectShapeClassifier implements MeasureProvider {
    /**
     * A chin angle under this many degrees is pointed; the template's is about 120.
     */
    static final double POINTED_CHIN_DEGREES = 100.0;
    /**
     * A mean jaw corner angle under this many degrees is square; the template's is about 124.
     */
    static final double SQUARE_JAW_DEGREES = 110.0;

    private final ShapeMode shapeMode = new CornerAngles();
    private final ViewMode viewMode = new ForeheadWidth();

    /** The landmarks in image pixels, by ordinal. */
    static PointF[] landmarks(FaceOutlineShape face) {
        PointF[] points = new PointF[face.LANDMARK_INDICES.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = face.getLandmarkScreenPoint(i);
        }
        return points;
    }

    /** The angle in degrees at vertex between the lines to a and to b. */
    static double angleAt(PointF vertex, PointF a, PointF b) {
        return Math.toDegrees(PointGeometry.curveAngle(vertex, a, vertex, b));
    }

    /**
     * Pointed for a sharp chin, else Square for angular jaw corners, else Round.
     */
    static final class CornerAngles implements ShapeMode {
        @Override
        public ShapeType resolve(FaceOutlineShape face) {
            PointF[] l = landmarks(face);
            if (angleAt(l[3], l[2], l[4]) < POINTED_CHIN_DEGREES) {
                return ShapeType.Pointed;
            }
            double jaw = StatsUtils.averageDoubles(Arrays.asList(angleAt(l[2], l[1], l[3]), angleAt(l[4], l[5], l[3])));
            return jaw < SQUARE_JAW_DEGREES ? ShapeType.Square : ShapeType.Round;
        }
    }

    /**
     * Narrow when the forehead, between the temples, is narrower than the jaw, else Wide.
     */
    static final class ForeheadWidth implements ViewMode {
        @Override
        public ScreenWidth resolve(FaceOutlineShape face) {
            PointF[] l = landmarks(face);
            return PointGeometry.distance(l[1], l[5]) < PointGeometry.distance(l[2], l[4])
                    ? ScreenWidth.Narrow : ScreenWidth.Wide;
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
