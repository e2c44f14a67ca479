/*
 * Holds a shape as points normalized to the image plus a random uuid that names it in snapshots.
 * imageSize converts between spaces: getScaledPoint multiplies by width and height, while setPoint
 * and translate divide pixel values by them. scale and translate move every point at once,
 * translate only when all points stay in bounds, and toSnapshot and restoreSnapshot copy points
 * out and back for the undo history.
 */
package com.velvovik.vtplib.imagemeasure.shape;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.velvovik.vtplib.util.PointGeometry;
import com.velvovik.vtplib.imagemeasure.model.ShapeKind;
import com.velvovik.vtplib.imagemeasure.model.ShapeSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Region {
    /**
     * Each reset copies these, so the shared array is never changed through points.
     */
    protected static final PointF DEFAULT_POINTS[] = {
            // Four points around the center, then the center:
            new PointF(0.25f, 0.5f),
            new PointF(0.5f, 0.25f),
            new PointF(0.75f, 0.5f),
            new PointF(0.5f, 0.75f),
            new PointF(0.5f, 0.5f)
    };

    /**
     * Starts at 1x1, so scaled points equal normalized ones until ModelController sets the real
     * size on draw.
     */
    public ImageSize imageSize = new ImageSize((byte) 0);
    public List<PointF> points = new ArrayList<PointF>();

    /**
     * New per instance; snapshots and the controller match models by this string.
     */
    public String uuid = UUID.randomUUID().toString();

    public Region()
    {
        resetPoints();
    }

    public void resetPoints()
    {
        // A new list rather than a cleared one, so a list obtained earlier keeps the old points.
        points = new ArrayList<>();
        for (PointF pt : DEFAULT_POINTS)
            points.add(new PointF(pt.x, pt.y));
    }

    public final List<PointF> getScaledPoints()
    {
        List<PointF> result = null;
        // Returns null unless both dimensions are positive.
        if (imageSize.width > 0 && imageSize.height > 0) {
            result = new ArrayList<>();
            for (PointF pt : points) {
                PointF scaledPt = new PointF();
                scaledPt.x = pt.x * imageSize.width;
                scaledPt.y = pt.y * imageSize.height;
                result.add(scaledPt);
            }
        }
        return result;
    }

    public final boolean isValidIndex(int index) {
        return (index >= 0 && index < this.points.size());
    }

    /**
     * Divides the caller's pixel value in place and writes it into the existing point. Example:
     * image 1000x800 and value (500, 200) store (0.5, 0.25). With normalize set each coordinate is
     * clamped with upper bound 1; nothing happens for a non-positive size or invalid index.
     */
    public void setPoint(int index, PointF value, boolean normalize)
    {

        if (imageSize.width > 0 && imageSize.height > 0)
        {
            if (isValidIndex(index))
            {
                value.x /= (float)imageSize.width;
                value.y /= (float)imageSize.height;

                if (isValidIndex(index) == true)
                {
                    PointF current = points.get(index);
                    if (normalize == true) {
                        value.x = PointGeometry.clamp(value.x, 1.0f);
                        value.y = PointGeometry.clamp(value.y, 1.0f);
                    }
                    current.set(value);
                }
            }
        }

    }

    public final PointF getPoint(int index)
    {
        // Returns the stored point itself, so changing it moves the shape.
        return isValidIndex(index) ? this.points.get(index) : null;
    }

    public final PointF getScaledPoint(int index)
    {
        PointF pt = null;
        if (isValidIndex(index)) {
            pt = new PointF(this.points.get(index).x*imageSize.width, this.points.get(index).y*imageSize.height);
        }
        return pt;
    }

    /**
     * Scales about (xRel, yRel) in normalized coordinates; with constrict set, growth is refused
     * if any point is already out of bounds, while shrinking proceeds. Example: factor 2 about
     * (0.5, 0.5) moves (0.25, 0.5) to (0, 0.5).
     */
    public void scale(float factor, float xRel, float yRel, boolean constrict)
    {
        if (constrict == true) {
            for (int i = 0; i < points.size(); i++) {
                PointF pt = points.get(i);
                if (!isInBounds(pt.x, pt.y) && factor > 1.0f) {
                    return;
                }
            }
        }

        Matrix matrix = new Matrix();
        matrix.postScale(factor, factor, xRel, yRel);

        float[] data = new float[2];
        PointF pt;

        for (int i = 0; i < points.size(); i++) {
            pt = points.get(i);
            data[0] = pt.x;
            data[1] = pt.y;

            matrix.mapPoints(data);

            pt.x = data[0];
            pt.y = data[1];
        }
    }

    // Moves all points by a pixel offset unless a point would leave the image.
    public final void translate(float dx, float dy)
    {
        // Example: dx 100 on a 1000 px wide image adds 0.1 to each x; every point is checked
        // before any moves, so the shape moves whole or not at all.
        PointF pt;
        for (int i = 0; i < points.size(); i++) {
            pt = points.get(i);
            if (isInBounds(pt.x + (dx/imageSize.width), pt.y + (dy/imageSize.height)) == false) {
                return;
            }
        }

        for (int i = 0; i < points.size(); i++) {
            pt = points.get(i);
            pt.set(pt.x + (dx/imageSize.width), pt.y + (dy/imageSize.height));
        }
    }

    public static boolean isInBounds(float x, float y){
        if (PointGeometry.isNormalized(x) == false || PointGeometry.isNormalized(y) == false)
            return false;
        else
            return true;
    }

    public final ShapeSnapshot toSnapshot() {
        // The kind follows the runtime type, so a MeasuredRegion records MEASURED_REGION, the one
        // kind the controller can rebuild.
        return new ShapeSnapshot(uuid,
                this instanceof MeasuredRegion ? ShapeKind.Kind.MEASURED_REGION : ShapeKind.Kind.REGION, points);
    }

    /**
     * Copies into the existing list and keeps uuid, so the snapshot itself stays unchanged for
     * later undo or redo.
     */
    public final void restoreSnapshot(ShapeSnapshot snapshot) {
        List<PointF> otherPoints = snapshot.points;

        points.clear();

        for (PointF pt : otherPoints) {
            points.add(new PointF(pt.x, pt.y));
        }
    }

    @Override
    public String toString()
    {
        // One line with the frame size, then one line per normalized point.
        String result = "";
        result += "Frame: " + imageSize.width + " x " + imageSize.height + "\n";
        for(int i = 0; i < points.size(); i++)
        {
            result += String.format("%s, %s\n", points.get(i).x, points.get(i).y);
        }
        return result;
    }
}
