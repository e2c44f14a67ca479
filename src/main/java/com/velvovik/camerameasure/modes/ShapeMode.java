package com.velvovik.camerameasure.modes;

import com.velvovik.camerameasure.FaceOutlineShape;

/**
 * Interface for different modes of displaying shapes.
 * A shape mode resolves a face outline shape to a square, round or pointed shape type.
 */
public interface ShapeMode {
    enum ShapeType { Square, Round, Pointed }
    /**
     * Callers switching on the result must handle all three shape types.
     */
    ShapeType resolve(FaceOutlineShape face);
}
