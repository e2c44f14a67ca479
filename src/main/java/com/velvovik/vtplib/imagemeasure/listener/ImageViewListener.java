package com.velvovik.vtplib.imagemeasure.listener;

import android.graphics.Canvas;
import android.view.View;

import com.velvovik.vtplib.imagemeasure.ZoomableImageView;

/**
 * Receives the touches, draws and matrix changes of a ZoomableImageView.
 */
public interface ImageViewListener extends View.OnTouchListener
{
    // Called after the image is drawn, to draw over it.
    void onDraw(ZoomableImageView view, Canvas canvas);

    // Called when a pinch or double tap changes the image matrix.
    void onMatrixChanged(ZoomableImageView view, int width, int height);
}
