/*
 * Checks ShapeClassifier's two modes on a 300x400 outline whose landmarks can be moved. Mode B
 * judges by straight-line angles and mode A against the fitted ellipse, and both share the
 * forehead-versus-jaw width test. An unknown mode or a null source gives no measure provider.
 */
package com.velvovik.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;

import com.velvovik.camerameasure.classifier.ShapeSource;
import com.velvovik.camerameasure.modes.ShapeMode.ShapeType;
import com.velvovik.camerameasure.modes.ViewMode.ScreenWidth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassifierTest {
    /**
     * An empty implementation is enough; the tests only need a non-null source.
     */
    static final ShapeSource SOURCE = new ShapeSource() {
    };

    /** A 300x400 outline with landmarks moved: ordinal, x, y in parts of the picture. */
    static FaceOutlineShape outline(float... moves) {
        FaceOutlineShape shape = new FaceOutlineShape();
        shape.imageSize.width = 300;
        shape.imageSize.height = 400;
        for (int i = 0; i < moves.length; i += 3) {
            // Fractions are scaled to pixels: (2, 0.75, 0.75) puts landmark 2 at (225, 300). The
            // ordinal picks the point through LANDMARK_INDICES.
            shape.setPoint(shape.LANDMARK_INDICES[(int) moves[i]], new PointF(moves[i + 1] * 300, moves[i + 2] * 400), true);
        }
        return shape;
    }

    static ShapeType shapeType(String mode, FaceOutlineShape shape) {
        return new ShapeClassifier(SOURCE, mode).measureProvider.getShapeMode().resolve(shape);
    }

    static ScreenWidth width(String mode, FaceOutlineShape shape) {
        return new ShapeClassifier(SOURCE, mode).measureProvider.getViewMode().resolve(shape);
    }

    @Test
    public void rectModeMeasuresAnglesBetweenLandmarks() {
        assertEquals(ShapeType.Round, shapeType("B", outline()));
        assertEquals(ShapeType.Square, shapeType("B", outline(2, 0.75f, 0.75f, 4, 0.25f, 0.75f)));
        assertEquals(ShapeType.Pointed, shapeType("B", outline(3, 0.5f, 0.85f)));
        assertEquals(ScreenWidth.Wide, width("B", outline()));
        assertEquals(ScreenWidth.Narrow, width("B", outline(2, 0.8f, 0.65f, 4, 0.2f, 0.65f)));
    }

    @Test
    public void ovalModeMeasuresAgainstTheEllipse() {
        assertEquals(ShapeType.Round, shapeType("A", outline()));
        // Jaw corners outside the ellipse.
        assertEquals(ShapeType.Square, shapeType("A", outline(2, 0.75f, 0.75f, 4, 0.25f, 0.75f)));
        // A longer chin alone follows the ellipse; jaw corners drawn in make it a V.
        assertEquals(ShapeType.Round, shapeType("A", outline(3, 0.5f, 0.85f)));
        // Jaw corners pulled in to x 195 and 105 narrow the chin angle below 0.9 of the ellipse's
        // angle there, so the result is Pointed.
        assertEquals(ShapeType.Pointed, shapeType("A", outline(2, 0.65f, 0.65f, 4, 0.35f, 0.65f)));
        // Corners at x 240 and 60 make the jaw 180 pixels wide, more than the untouched temples,
        // so the result is Narrow.
        assertEquals(ScreenWidth.Narrow, width("A", outline(2, 0.8f, 0.65f, 4, 0.2f, 0.65f)));
    }

    @Test
    public void unknownModeOrNoSourceGivesNoClassifier() {
        assertNull(new ShapeClassifier(SOURCE, "C").measureProvider);
        // A null source disables classification even for a known mode.
        assertNull(new ShapeClassifier(null, "B").measureProvider);
    }
}
