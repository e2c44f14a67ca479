package com.velvovik.camerameasure.classifier;

/**
 * What a ShapeClassifier is handed: the holder of the face outline being classified.
 */
public interface ShapeSource {
}
