/*
 * Holds one shape's id, kind and points for the undo history; the constructor copies each point
 * into a new PointF, so later edits to the shape do not change the snapshot.
 */
package com.velvovik.vtplib.imagemeasure.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class ShapeSnapshot {
    public List<PointF> points = new ArrayList();

    public String shapeId;
    public int kind;

    public ShapeSnapshot(String shapeId, int kind, List<PointF> points) {
        this.shapeId = shapeId;
        this.kind = kind;

        for (PointF pt : points) {
            this.points.add(new PointF(pt.x, pt.y));
        }
    }
}
