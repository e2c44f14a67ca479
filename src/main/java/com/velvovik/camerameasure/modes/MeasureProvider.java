/*
 * Supplies the current view mode and shape mode as a pair to callers.
 */
package com.velvovik.camerameasure.modes;

public interface MeasureProvider {
    ViewMode getViewMode();
    ShapeMode getShapeMode();
}
