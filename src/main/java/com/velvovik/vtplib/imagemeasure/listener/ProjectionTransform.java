package com.velvovik.vtplib.imagemeasure.listener;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Maps between image pixels and view coordinates.
 */
public interface ProjectionTransform
{
    PointF imageToView(PointF p);

    PointF viewToImage(PointF p);

    Matrix getProjectionMatrix();
}
